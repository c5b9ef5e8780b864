import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: it runs the loop, paints and takes the keys. The screens live on the
 * kind-160 node {@link #screens}: its slot 1 is the screen stack (kind 203: the top in slot 2,
 * each screen linked to the one before it through its slot 1), its slot 2 the kind-203 display
 * whose slot 4 holds the screen shown (attachTo). Commands go to it through dispatchCommand.
 */
public class Renderer extends Canvas implements Runnable {
    /** Milliseconds a frame takes at least. */
    static final int FRAME = 50;

    final simcitysocieties app;
    public final Component screens = new Component(160);
    Thread thread;
    /** The screens on the stack whose packs were asked for (rewrite), and those bound. */
    final java.util.Vector taken = new java.util.Vector();
    final java.util.Vector bound = new java.util.Vector();
    /** The last fault the loop caught (the loop goes on with the next frame). */
    public Throwable fault;
    /**
     * The font of the texts whose widget holds none: item 12 of pack 140, taken by the loop once
     * the first screen is bound (the packs are read by the loop alone); no text is drawn before.
     */
    public BitStream font;

    public Renderer(simcitysocieties app) {
        this.app = app;
        setFullScreenMode(true);
    }

    /** Starts the loop once; a resume only shows the canvas again. */
    public void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /** Shown again (at start, after a pause): the drawing target takes its bounds anew, all of it redrawn. */
    protected void showNotify() {
        CityEngine.syncBounds(CityEngine.drawTarget);
    }

    /** The screen shown (attached to the display), or null. */
    public Component shown() {
        return (Component) ((Component) screens.slots[2]).slots[4];
    }

    public void run() {
        step(-105);
        focus();
        long last = System.currentTimeMillis();
        while (true) {
            long[] events = new long[8];
            int count;
            synchronized (app.eventQueue) {
                count = app.eventCount;
                System.arraycopy(app.eventQueue, 0, events, 0, count);
                app.eventCount = 0;
            }
            for (int i = 0; i < count; i++) {
                int type = (int) (events[i] >>> 32);
                int value = (int) events[i];
                if (type == 4) {
                    CityEngine.exit(app);
                    return;
                }
                synchronized (this) {
                    deliver(type, value);
                    focus();
                }
            }
            synchronized (this) {
                work();
            }
            long now = System.currentTimeMillis();
            int elapsed = (int) (now - last);
            last = now;
            if (!app.suspended && !app.destroyed) {
                synchronized (this) {
                    advance(elapsed);
                }
                repaintAndWait();
            }
            long rest = FRAME - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The root's slot 6 is the focus that onCellClick hands the keys to (processEvent), and
     * setWidgetEnabled moves the focus only inside it: it follows the shown screen, and is the root
     * itself (as initWorld leaves it) while none is shown.
     */
    void focus() {
        Component root = CityEngine.currentRoot();
        Component screen = shown();
        root.slots[6] = screen != null ? screen : root;
    }

    /**
     * The work that the engine leaves for later: the packs whose loading loadNode deferred (the
     * system node's slot-4 queue) are loaded, and the nodes that refreshTop listed (the root's
     * kind-121 node, a Vector in slot 1) are refreshed (handleRefresh), each once; the running
     * animations on it (startAnimation) take a frame and list themselves again.
     */
    void work() {
        try {
            java.util.Vector queue = (java.util.Vector) CityEngine.currentNode.slots[4];
            while (!queue.isEmpty()) {
                Component pack = (Component) queue.elementAt(0);
                queue.removeElementAt(0);
                CityEngine.load(pack);
            }
        } catch (Throwable t) {
            caught(t);
        }
        try {
            java.util.Vector list = (java.util.Vector) ((Component) CityEngine.currentRoot().slots[8]).slots[1];
            Object[] nodes = new Object[list.size()];
            list.copyInto(nodes);
            list.removeAllElements();
            for (int i = 0; i < nodes.length; i++) {
                Component node = (Component) nodes[i];
                // a running animation (kind 188) takes its frame, any other node is refreshed
                if (node.kind == 188) {
                    CityEngine.updateNode(node);
                } else {
                    CityEngine.handleRefresh(node);
                }
            }
        } catch (Throwable t) {
            caught(t);
        }
    }

    /** A command to the screens; a fault in it is kept and the loop goes on. */
    void step(int command) {
        try {
            CityEngine.dispatchCommand(command, screens);
        } catch (Throwable t) {
            caught(t);
        }
    }

    void caught(Throwable t) {
        if (fault == null) {
            t.printStackTrace();
        }
        fault = t;
    }

    /** Set by paint under its own lock: the frame asked for has been drawn. */
    private final Object paintLock = new Object();
    private boolean painted;

    /**
     * Asks for a frame and waits until it is drawn, so that paint and the loop never touch the
     * engine at once. The wait is bounded (serviceRepaints is not): when the phone closes the
     * display under a running loop, the loop goes on to take the destroy event and ends.
     */
    void repaintAndWait() {
        synchronized (paintLock) {
            painted = false;
        }
        repaint();
        long end = System.currentTimeMillis() + 1000;
        synchronized (paintLock) {
            for (long left = 1000; !painted && left > 0; left = end - System.currentTimeMillis()) {
                try {
                    paintLock.wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Types 0 and 1 are key press and release through the root's panes, type 3 a command. */
    void deliver(int type, int value) {
        try {
            switch (type) {
                case 0:
                case 1:
                    CityEngine.onCellClick(value, type == 1, CityEngine.currentRoot());
                    break;
                case 3:
                    CityEngine.dispatchCommand(value, screens);
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            caught(t);
        }
    }

    /**
     * The shown screen's packs are asked for once, its items bound when they are ready, and then
     * its timer (int 5, set by setTimer with state 1) counts down; at 0 the screen is done (-97).
     * The city, once there, takes its turn.
     */
    void advance(int elapsed) {
        try {
            forgetLeft();
            Component screen = shown();
            if (screen != null && !taken.contains(screen)) {
                taken.addElement(screen);
                CityEngine.rewrite(screen);
            }
            if (screen != null && !bound.contains(screen) && CityEngine.isReady(screen)) {
                bound.addElement(screen);
                CityEngine.rewriteNode(screen);
            } else if (font == null && screen != null && bound.contains(screen)) {
                Component fonts = CityEngine.allocate(140, (Component) CityEngine.currentRoot().slots[15]);
                font = (BitStream) CityEngine.objectAt(12, (Component) fonts.slots[1]);
            }
            if (screen != null && bound.contains(screen) && screen.state == 1) {
                int left = CityEngine.getTimeLeft(screen) - elapsed;
                CityEngine.setCounter(5, left, screen);
                if (left <= 0) {
                    screen.state = 0;
                    CityEngine.dispatchCommand(-97, screens);
                    focus();
                }
            }
            // The root's slot 16 is the session (kind 58) and its slot 3 the city (buildSubNode).
            // The session's time step (checkCell) runs the city's clock and income; each 4000 ms
            // cycle it completes is the city's turn.
            Component session = CityEngine.getChild16(CityEngine.currentRoot());
            Component city = session != null && session.kind == 58 ? CityEngine.getChild3(session) : null;
            if (city != null && city.kind == 10 && CityEngine.checkCell(elapsed, session)) {
                CityEngine.updateNode(city);
                // The city view shows the turn: refreshed once (handleRefresh 244, its trend's cue).
                if (screen != null && screen.kind == 244 && bound.contains(screen)) {
                    CityEngine.refreshTop(screen);
                }
            }
            // The city view's status panel (kind 222, its slot 12) follows the city's stats.
            if (city != null && screen != null && screen.kind == 244 && bound.contains(screen)) {
                CityEngine.refreshStatusPanel((Component) screen.slots[12]);
            }
        } catch (Throwable t) {
            caught(t);
        }
    }

    /** Screens that left the stack (their packs went back with them, release) are forgotten. */
    void forgetLeft() {
        for (int i = taken.size() - 1; i >= 0; i--) {
            Object screen = taken.elementAt(i);
            boolean on = false;
            for (Component c = CityEngine.getParentNode((Component) screens.slots[1]); c != null && !on;
                    c = (Component) c.slots[1]) {
                on = c == screen;
            }
            if (!on) {
                taken.removeElementAt(i);
                bound.removeElement(screen);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        CityEngine.queueEvent(keyIndex(keyCode), 0, app);
    }

    protected void keyReleased(int keyCode) {
        CityEngine.queueEvent(keyIndex(keyCode), 1, app);
    }

    /**
     * The engine's key indexes (1..25, the root's alias table): the digits '0'..'9' are 7..16
     * (processEvent), the arrows 1..4, fire 5, '*' 17, '#' 18; the soft keys 20 and 22 alias to
     * 5 and 6 (initWorld). Other keys are 0, which onCellClick ignores.
     */
    int keyIndex(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 7 + keyCode - KEY_NUM0;
        }
        switch (keyCode) {
            case KEY_STAR:
                return 17;
            case KEY_POUND:
                return 18;
            case -6:
                return 20;
            case -7:
                return 22;
            default:
                break;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * The engine draws into the kind-181 target whose slot 2 is the Graphics: the screen is
     * cleared, then the root (the display tree, 176x208 from initWorld) is painted through
     * paintClipped, which draws the shown screen (the root's focus) by kind (drawContents). One
     * paint at a time, and none while the loop steps the engine (the keys, work, advance): the
     * target and its translation are shared, and a screen closed under a paint frees its packs.
     */
    protected synchronized void paint(Graphics g) {
        Component target = CityEngine.drawTarget;
        target.slots[2] = g;
        CityEngine.resetClip(target);
        CityEngine.drawBox((short) 0, (short) 0, (short) 176, (short) 208, true, 0, 0, 0, target);
        try {
            CityEngine.paintClipped(target, CityEngine.currentRoot());
        } catch (Throwable t) {
            caught(t);
        } finally {
            synchronized (paintLock) {
                painted = true;
                paintLock.notifyAll();
            }
        }
    }
}
