import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the phone starts the game here. The first start builds the system node, the root
 * and the canvas; later starts (after a pause) only show the canvas again. Pause and destroy go
 * through the engine's event queue, which the canvas's loop drains.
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
    // Types 2 and 4 are accepted up to 8 entries (queueEvent), so the queue holds 8.
    public long[] eventQueue = new long[8];
    public Object savedState;
    Renderer renderer;

    protected void startApp() {
        if (renderer == null) {
            CityEngine.midlet = this;
            // The system node: slot 4 the load queue, slot 5 the MIDlet; the root sets slot 1.
            CityEngine.currentNode = new Component(96);
            CityEngine.currentNode.slots[5] = this;
            // The drawing target whose bounds the root takes (initWorld).
            CityEngine.drawTarget = new Component(new int[] {176, 208, 0}, 181);
            // The target draws within its own bounds (fillRect, resetClip): those of its shape.
            short[] shape = (short[]) CityEngine.drawTarget.slots[1];
            CityEngine.setRect(shape[0], shape[1], shape[2], shape[3], CityEngine.drawTarget);
            Component root = new Component(37);
            root.slots[19] = new Component(97);
            // The sound channel and shared pack holder (kind 13): setFlag forwards to it, its kind-218
            // child holds packs 4 and 2 for the city view and the splash (rewrite/isReady 244, 131).
            root.slots[20] = new Component(13);
            // Its slot 0 is the sound node's entry, whose clips play on a channel of their own (kind
            // 13, slot 0 the clip on it): assignPlayer swaps it, stopAll stops it (the entry's target).
            Element sound = (Element) ((Component) root.slots[20]).slots[0];
            sound.channel = sound.target = new Component(13);
            sound.channel.slots[0] = null;
            Component library = new Component(71);
            root.slots[15] = library;
            // A library in state 0 only queues the packs asked of it (loadNode); the screens copy a
            // pack's content as soon as they take it, so the library loads at once from here on.
            library.state = 1;
            // The settings record (kind 193) that createPrototype(-3) and processEvent's kind-90
            // code read through fetchNode: phase the language handled, stage changed (to be saved).
            root.slots[11] = new Component(193);
            // The key-sequence state (processEvent): counters 0-3 in slot 0, its kind-57 node in
            // slot 1, the int[12] key log in slot 2 -- the kind-23 layout.
            root.slots[12] = new Component(23);
            // The digit-code groups that processEvent matches (up to 8).
            root.slots[13] = new Component[8];
            // The record list: the saved records read back from the RecordStore.
            CityEngine.openRecords(root);
            // The settings are read from record 0 (the language, the sound switch), and the list again,
            // so that the next save writes the records from their start.
            CityEngine.loadState(CityEngine.childAt(0, (Component) ((Component) root.slots[10]).slots[1]), (Component) root.slots[11]);
            CityEngine.openRecords(root);
            renderer = new Renderer(this);
            CityEngine.context = renderer;
        }
        suspended = false;
        // Sound runs while the game does, as the options' switch says (the holder's flag, setFlag;
        // queueSound asks isSoundEnabled); destroy turns it off.
        CityEngine.setRunning(CityEngine.hasFlagSet(CityEngine.getChild20(CityEngine.currentRoot())),
                CityEngine.getSoundNode());
        Display.getDisplay(this).setCurrent(renderer);
        renderer.start();
    }

    protected void pauseApp() {
        CityEngine.queueEvent(0, 2, this);
    }

    protected void destroyApp(boolean unconditional) {
        CityEngine.queueEvent(0, 4, this);
    }
}
