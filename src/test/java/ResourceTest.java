import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Job 5, resources: the city view's packs are taken from the library, read from the data files,
 * bound and given back, all through the game's own code. The game opens its files with
 * System.out.getClass().getResourceAsStream, which only MicroEmulator's MIDlet class loader sends
 * to the application's resources; so the body (CityViewPacks) runs as a class of such a loader,
 * beside a copy of the game of its own, while the phone that Phone starts sets up the MIDP runtime.
 */
public class ResourceTest {

    @Test
    public void cityViewPacksLoadBindAndFree() throws Exception {
        Phone phone = Phone.start();
        try {
            MIDletClassLoader loader = new MIDletClassLoader(ResourceTest.class.getClassLoader());
            // The classes that the loader's rewritten calls go to come from the phone, as in Headless.
            loader.disableClassPreporcessing(org.microemu.Injected.class);
            loader.disableClassPreporcessing(org.microemu.app.util.MIDletResourceLoader.class);
            loader.addURL(new File(Phone.classesDir()).toURI().toURL());
            loader.addURL(ResourceTest.class.getProtectionDomain().getCodeSource().getLocation());
            Class<?> body = loader.loadClass("CityViewPacks");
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
        CityEngine.cursor = new Component(new int[] {176, 208, 0}, 181);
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

        // The city view (kind 244) and its panel (kind 215, slots[14]) take pack 114 as rewrite
        // does; the panel's status bar (kind 180, slots[12]) takes pack 6 through rewrite.
        library.state = 1;
        Component pack = CityEngine.allocate(114, library);
        same(queued, pack);
        same(33, (int) pack.stage);
        Component text = (Component) CityEngine.objectAt(1, (Component) pack.slots[1]);
        same("114.1", CityEngine.toText(text));
        Slot frames = (Slot) CityEngine.objectAt(14, pack);
        same(4 * 8, frames.values.length);
        check(frames.image.getWidth() >= frames.values[24] + frames.values[26]);

        Component bar = (Component) ((Component) view.slots[14]).slots[12];
        CityEngine.rewrite(bar);
        Component barPack = (Component) bar.slots[7];
        same(91, (int) barPack.stage);
        check(CityEngine.isReady(bar));
        CityEngine.rewriteNode(bar);
        same(CityEngine.objectAt(4, barPack), ((Slot[]) bar.slots[4])[4]);
        CityEngine.release(bar);
        check(!CityEngine.isReady(barPack) && barPack.slots[4] == null);

        // Taken twice, pack 114 is freed by its last taker only, and taken again it loads again.
        CityEngine.applyAt(pack, library);
        check(CityEngine.isReady(pack));
        CityEngine.applyAt(pack, library);
        check(!CityEngine.isReady(pack) && pack.slots[4] == null);
        CityEngine.allocate(114, library);
        same("114.50", CityEngine.toText((Component) CityEngine.objectAt(50, pack)));
    }
}
