import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Resources: the city view's packs are taken from the library, read from the data files,
 * bound and given back, all through the game's own code. The game opens its files with
 * System.out.getClass().getResourceAsStream, which only MicroEmulator's MIDlet class loader sends
 * to the application's resources; so the body (CityViewPacks) runs as a class of such a loader,
 * beside a copy of the game of its own, while the phone that Phone starts sets up the MIDP runtime.
 * Second job: every screen the start reaches and every widget kind whose rewrite takes packs and
 * that can be built on its own takes, binds and frees them (PackSweep), and so does the city view
 * after a new game (-98) (PackSweep.cityView).
 */
public class ResourceTest {

    @Test
    public void cityViewPacksLoadBindAndFree() throws Exception {
        runInMidletLoader("CityViewPacks");
    }

    @Test
    public void everyScreenAndWidgetTakesBindsAndFreesItsPacks() throws Exception {
        runInMidletLoader("PackSweep");
    }

    // A pack is kept in its language's bucket (ids 105..219; id 105 shared unless 11/12/16/17), others in code 1's.
    @Test
    public void packsAreKeptInTheirLanguagesBucket() {
        CityEngine.currentNode = new Component(96);
        CityEngine.drawTarget = new Component(new int[] {176, 208, 0}, 181);
        new Component(37).slots[19] = new Component(97);
        Component library = new Component(71);
        Component[] buckets = (Component[]) library.slots[3];
        assertSame(buckets[0], CityEngine.pickNodeByCode(10, (byte) 7, library));
        assertSame(buckets[1], CityEngine.pickNodeByCode(140, (byte) 7, library));
        assertSame(buckets[5], CityEngine.pickNodeByCode(219, (byte) 8, library));
        assertSame(buckets[2], CityEngine.pickNodeByCode(105, (byte) 7, library));
    }

    static void runInMidletLoader(String name) throws Exception {
        Phone phone = Phone.start();
        try {
            MIDletClassLoader loader = new MIDletClassLoader(ResourceTest.class.getClassLoader());
            // The classes that the loader's rewritten calls go to come from the phone, as in Headless.
            loader.disableClassPreporcessing(org.microemu.Injected.class);
            loader.disableClassPreporcessing(org.microemu.app.util.MIDletResourceLoader.class);
            loader.addURL(new File(Phone.classesDir()).toURI().toURL());
            loader.addURL(ResourceTest.class.getProtectionDomain().getCodeSource().getLocation());
            Class<?> body = loader.loadClass(name);
            assertSame(loader, body.getClassLoader());
            java.lang.reflect.Constructor<?> make = body.getDeclaredConstructor();
            make.setAccessible(true);
            ((Runnable) make.newInstance()).run();
        } finally {
            phone.stop();
        }
    }
}

/** The body of ResourceTest, top-level (a nested class would not pass the MIDlet loader). */
class CityViewPacks implements Runnable {

    // What the game loop does with the library's deferred packs.
    static void loadQueued() {
        Vector queue = (Vector) CityEngine.currentNode.slots[4];
        while (!queue.isEmpty()) {
            Component pack = (Component) queue.elementAt(0);
            queue.removeElementAt(0);
            CityEngine.load(pack);
        }
    }

    // JUnit is not in the MIDlet loader: failures are thrown as AssertionError (no string +, which
    // javac 17 compiles to a form that the loader's class rewriting cannot read).
    static void check(boolean ok) {
        if (!ok) throw new AssertionError();
    }

    static void same(Object expected, Object actual) {
        if (expected == null ? actual != null : !expected.equals(actual)) {
            throw new AssertionError(new StringBuffer("expected ").append(expected).append(", was ").append(actual));
        }
    }

    public void run() {
        // The game's start: system node, drawing target, root, settings, library (kind 71).
        CityEngine.currentNode = new Component(96);
        CityEngine.drawTarget = new Component(new int[] {176, 208, 0}, 181);
        Component root = new Component(37);
        root.slots[19] = new Component(97);
        root.slots[15] = new Component(71);

        // A library in state 0 only queues its packs (loadNode); the game loads them at once, as
        // rewrite copies a pack's content (slots[1]) right after taking it.
        Component library = (Component) root.slots[15];
        Component view = CityEngine.createPrototype(-10, root);
        Component queued = CityEngine.allocate(CityEngine.getCounter(1, view), library);
        check(((Vector) CityEngine.currentNode.slots[4]).contains(queued) && !CityEngine.isReady(queued));
        loadQueued();
        check(CityEngine.isReady(queued));

        // The city view (kind 244) and its panel (kind 215) take pack 114 as rewrite does.
        library.state = 1;
        Component pack = CityEngine.allocate(114, library);
        same(queued, pack);
        same(33, (int) pack.stage);
        Component text = (Component) CityEngine.objectAt(1, (Component) pack.slots[1]);
        same("114.1", CityEngine.toText(text));
        Slot frames = (Slot) CityEngine.objectAt(14, pack);
        same(4 * 8, frames.values.length);
        check(frames.image.getWidth() >= frames.values[24] + frames.values[26]);

        // Taken twice, pack 114 is freed by its last taker only, and taken again it loads again.
        CityEngine.applyAt(pack, library);
        check(CityEngine.isReady(pack));
        CityEngine.applyAt(pack, library);
        check(!CityEngine.isReady(pack) && pack.slots[4] == null);
        CityEngine.allocate(114, library);
        same("114.50", CityEngine.toText((Component) CityEngine.objectAt(50, pack)));
    }
}

/** The sweep: each node is built as the game builds it; rewrite, isReady, rewriteNode, release. */
class PackSweep implements Runnable {
    Component root, library;

    // Every screen that the start reaches (createPrototype) and every widget kind whose rewrite
    // takes packs and that stands alone, built with the constructor the game uses.
    Component[] nodes() {
        Component panel = new Component(169);
        return new Component[] {
            CityEngine.createPrototype(-4, root), CityEngine.createPrototype(2, root),
            CityEngine.createPrototype(-8, root), CityEngine.createPrototype(-9, root),
            CityEngine.createPrototype(-16, root), CityEngine.createPrototype(-14, root),
            CityEngine.createPrototype(-13, root), CityEngine.createPrototype(-12, root),
            CityEngine.createPrototype(-11, root),
            new Component(7), new Component(62), new Component(99), new Component(false, true, 186),
            new Component(null, 0, -96, 2, 1, 209), new Component(null, 0, -96, 2, 1, 24),
            new Component(panel, 180), new Component(panel, 184), new Component(panel, 132),
            new Component(84), new Component(189), new Component(85), new Component(36),
            new Component(39), new Component(207), new Component(208), new Component(3),
            new Component(3, 4, 5, 0), new Component((Component) null, 0, 20),
            new Component(0, null, false),
        };
    }

    // The takers of every library entry, bucket by bucket.
    byte[][] counts() {
        Component[] buckets = (Component[]) library.slots[3];
        byte[][] c = new byte[buckets.length][];
        for (int b = 0; b < buckets.length; b++) c[b] = (byte[]) ((byte[]) buckets[b].slots[0]).clone();
        return c;
    }

    public void run() {
        CityEngine.currentNode = new Component(96);
        CityEngine.drawTarget = new Component(new int[] {176, 208, 0}, 181);
        // the menu (205) asks the MIDlet for the more-games mode
        CityEngine.midlet = new simcitysocieties();
        root = new Component(37);
        root.slots[19] = new Component(97);
        root.slots[20] = new Component(13);
        root.slots[15] = library = new Component(71);
        library.state = 1;
        root.slots[11] = new Component(0);
        root.slots[12] = new Component(23);
        root.slots[13] = new Component[8];
        Component holder = (Component) CityEngine.getChild20(root).slots[1];
        Component[] nodes = nodes();
        for (int i = 0; i < nodes.length; i++) {
            Component n = nodes[i];
            byte[][] before = counts();
            String step = "rewrite";
            try {
                CityEngine.rewrite(n);
                Vector taken = new Vector();
                byte[][] now = counts();
                for (int b = 0; b < now.length; b++) {
                    for (int j = 0; j < now[b].length; j++) {
                        if (now[b][j] > before[b][j]) {
                            taken.addElement(((Component[]) ((Component[]) library.slots[3])[b].slots[1])[j]);
                        }
                    }
                }
                step = "taken";
                CityViewPacks.check(!taken.isEmpty());
                step = "isReady";
                CityViewPacks.check(CityEngine.isReady(n));
                step = "rewriteNode";
                CityEngine.rewriteNode(n);
                step = "release";
                CityEngine.release(n);
                // The splash leaves pack 2 with the shared holder (kind 218) for the screens after
                // it; given back here, so that every count is as before.
                if (holder.slots[1] != null) {
                    CityEngine.applyAt((Component) holder.slots[1], library);
                    holder.slots[1] = null;
                }
                step = "counts";
                now = counts();
                for (int b = 0; b < now.length; b++) {
                    for (int j = 0; j < now[b].length; j++) CityViewPacks.check(now[b][j] == before[b][j]);
                }
                step = "freed";
                for (int k = 0; k < taken.size(); k++) {
                    Component pack = (Component) taken.elementAt(k);
                    CityViewPacks.check(!CityEngine.isReady(pack) && pack.slots[4] == null);
                }
            } catch (Throwable t) {
                AssertionError e = new AssertionError(new StringBuffer("kind ").append(n.kind).append(": ").append(step).toString());
                e.initCause(t);
                throw e;
            }
        }
        cityView(holder);
    }

    // The city view (244) after a new game (-98 builds the session, -10 the view). rewrite takes the
    // view's own pack (114, last step finish), pack 4 for the shared holder, its widgets' packs and,
    // through the world panel's (215) slot 6, the session with its shown parts, which are then
    // ready; with the map layer's (176) two packs the view is ready and binds. release gives back
    // all of the view's; the session keeps its parts' packs until they are released (as rewrite 244
    // does to a kind-58 focus node), and then every count is as before.
    void cityView(Component holder) {
        CityEngine.newGame(root);
        Component session = CityEngine.getChild16(root);
        Component view = CityEngine.createPrototype(-10, root);
        byte[][] before = counts();
        CityEngine.rewrite(view);
        Component own = (Component) view.slots[3];
        Component world = (Component) view.slots[14];
        CityViewPacks.same(33, (int) own.stage);
        CityViewPacks.check(CityEngine.isReady(own) && CityEngine.isReady((Component) holder.slots[0]));
        CityViewPacks.check(world.slots[6] == session && CityEngine.isReady(session));
        CityViewPacks.check(CityEngine.isReady(view));
        CityEngine.rewriteNode(view);
        // the map layer (176, under the world's kind-130 layer) holds its 50 building frames, the
        // construction frames (item 50) and the landmark
        Component layer = (Component) ((Component) world.slots[8]).slots[3];
        CityViewPacks.check(((Slot[]) layer.slots[2])[49] != null && layer.slots[0] != null && layer.slots[1] != null);
        CityEngine.release(view);
        CityViewPacks.check(!CityEngine.isReady(own) && holder.slots[0] == null);
        CityViewPacks.check(CityEngine.getChild3(session) != null && CityEngine.isReady(session));
        for (int i = 1; i <= 5; i += 2) CityEngine.release((Component) session.slots[i]);
        byte[][] now = counts();
        for (int b = 0; b < now.length; b++) {
            for (int j = 0; j < now[b].length; j++) CityViewPacks.check(now[b][j] == before[b][j]);
        }
    }
}
