import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the phone starts the game here.
 */
public class simcitysocieties extends MIDlet {
    public boolean exiting;
    public boolean openOnExit;
    public String exitUrl;
    public boolean suspended;
    public boolean destroyed;
    public boolean keyPending;
    public int lastEventType;
    public int eventCount;
    public long[] eventQueue;
    public Object savedState;

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
