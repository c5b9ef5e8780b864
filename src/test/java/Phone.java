import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Test harness: starts the game's MIDlet under MicroEmulator's Headless runner (no window, in-memory
 * RecordStore, JAD properties), so the game's classes are loaded by MicroEmulator's MIDlet class
 * loader (getResourceAsStream answers from the classpath resources). Reach the engine's statics
 * reflectively through that loader ({@link #get}, {@link #call}); post keys like the phone does.
 */
public class Phone {
    /** Throwables that escaped any thread while a phone ran (the game loop's included). */
    public static final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());

    public final MIDlet midlet;
    public final ClassLoader loader;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
    }

    /** Starts the game with the default JAD (as target/city.jad). */
    public static Phone start() throws Exception {
        return start(Collections.<String, String>emptyMap());
    }

    /** Starts the game; extra JAD properties (e.g. "MoreGames-Impl") are added to the default ones. */
    public static Phone start(Map<String, String> extraJad) throws Exception {
        Map<String, String> jad = new LinkedHashMap<String, String>();
        jad.put("MIDlet-1", "City,,simcitysocieties");
        jad.put("MIDlet-Name", "City");
        jad.put("MIDlet-Vendor", "City");
        jad.put("MIDlet-Version", "1.0.0");
        jad.put("MicroEdition-Profile", "MIDP-2.0");
        jad.put("MicroEdition-Configuration", "CLDC-1.1");
        jad.putAll(extraJad);
        File f = File.createTempFile("city", ".jad");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        for (Map.Entry<String, String> e : jad.entrySet()) {
            w.write(e.getKey() + ": " + e.getValue() + "\n");
        }
        w.close();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                uncaught.add(e);
                e.printStackTrace();
            }
        });
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--logCallLocation", "false",
                "--appclasspath", classesDir(), "simcitysocieties", "--propertiesjad", f.getAbsolutePath()});
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m != before && m.getClass().getName().equals("simcitysocieties")) {
                return new Phone(m);
            }
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** The directory (or jar) holding the compiled game classes and resources. */
    static String classesDir() throws Exception {
        URL u = Phone.class.getClassLoader().getResource("simcitysocieties.class");
        String s = u.toString();
        if (s.startsWith("jar:file:")) {
            return new File(new URL(s.substring(4, s.indexOf("!/"))).toURI()).getAbsolutePath();
        }
        return new File(u.toURI()).getParentFile().getAbsolutePath();
    }

    /** A game class as the MIDlet sees it (CityEngine, Component, Renderer ...). */
    public Class<?> cls(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    /** A static field of CityEngine, e.g. get("currentNode"). */
    public Object get(String field) throws Exception {
        return getStatic("CityEngine", field);
    }

    public Object getStatic(String className, String field) throws Exception {
        Field f = cls(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** A field of a game object (Component.slots, simcitysocieties.eventCount ...). */
    public static Object field(Object obj, String field) throws Exception {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(field);
    }

    /** A slot of a Component: slot(node, 1) = node.slots[1]. */
    public static Object slot(Object node, int index) throws Exception {
        return ((Object[]) field(node, "slots"))[index];
    }

    /** Calls a static CityEngine method by name and argument count (first fitting overload). */
    public Object call(String method, Object... args) throws Exception {
        return callStatic("CityEngine", method, args);
    }

    public Object callStatic(String className, String method, Object... args) throws Exception {
        for (Method m : cls(className).getDeclaredMethods()) {
            if (m.getName().equals(method) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterTypes().length == args.length && fits(m.getParameterTypes(), args)) {
                return handle(m, null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + method + "/" + args.length);
    }

    /** Calls an instance method of a game object (e.g. invoke(renderer, "shown")). */
    public static Object invoke(Object obj, String method, Object... args) throws Exception {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && !Modifier.isStatic(m.getModifiers())
                        && m.getParameterTypes().length == args.length && fits(m.getParameterTypes(), args)) {
                    return handle(m, obj, args);
                }
            }
        }
        throw new NoSuchMethodException(method + "/" + args.length);
    }

    // Method handles, not Method.invoke: after 15 calls Method.invoke would generate an accessor
    // class in the MIDlet's class loader, which fails (IllegalAccessError) on Java 9+.
    private static Object handle(Method m, Object obj, Object[] args) throws Exception {
        m.setAccessible(true);
        java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(m);
        if (obj != null) {
            h = h.bindTo(obj);
        }
        try {
            return h.invokeWithArguments(args);
        } catch (Exception e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            Object a = args[i];
            if (a == null) {
                if (t.isPrimitive()) {
                    return false;
                }
            } else if (t.isPrimitive()) {
                String n = a.getClass().getSimpleName().toLowerCase();
                if (!(n.equals(t.getName()) || n.equals("integer") && t == int.class
                        || n.equals("character") && t == char.class)) {
                    return false;
                }
            } else if (!t.isInstance(a)) {
                return false;
            }
        }
        return true;
    }

    /** The Displayable shown (the game's Renderer once started). */
    public Object current() {
        return access().getDisplayAccess().getCurrent();
    }

    /** A key press as the phone delivers it (MIDP key code: Canvas.KEY_NUM5 = 53, -5 = fire ...). */
    public void press(int keyCode) {
        access().getDisplayAccess().keyPressed(keyCode);
    }

    public void release(int keyCode) {
        access().getDisplayAccess().keyReleased(keyCode);
    }

    /** Press then release. */
    public void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    /** Paints the shown canvas into a fresh 176x208 image and returns its pixels (ARGB). */
    public int[] paintPixels() throws Exception {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(176, 208);
        Object canvas = current();
        Method p = null;
        for (Class<?> c = canvas.getClass(); p == null && c != null; c = c.getSuperclass()) {
            try {
                p = c.getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        handle(p, canvas, new Object[] {img.getGraphics()});
        int[] px = new int[176 * 208];
        img.getRGB(px, 0, 176, 0, 0, 176, 208);
        return px;
    }

    /** Waits (bounded) until cond returns true; false on timeout. */
    public static boolean waitFor(long millis, Callable<Boolean> cond) throws Exception {
        for (long end = System.currentTimeMillis() + millis;; Thread.sleep(20)) {
            if (Boolean.TRUE.equals(cond.call())) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    /** Closes the game as the phone does (destroyApp), waits (bounded) until the game's exit ran. */
    public void stop() throws Exception {
        MIDletAccess a = access();
        if (a != null) {
            a.destroyApp(true);
        }
        waitFor(3000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.TRUE.equals(field(midlet, "exiting"));
            }
        });
        // exit sets exiting before its notifyDestroyed, which MicroEmulator applies to whichever
        // MIDlet is current: the loop must have ended before the next Phone.start.
        Object renderer = get("context");
        final Thread loop = renderer == null ? null : (Thread) field(renderer, "thread");
        waitFor(5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return loop == null || !loop.isAlive();
            }
        });
    }

    // None once the game has closed itself (notifyDestroyed).
    private MIDletAccess access() {
        return MIDletBridge.getMIDletContext(midlet) == null ? null : MIDletBridge.getMIDletAccess(midlet);
    }
}
