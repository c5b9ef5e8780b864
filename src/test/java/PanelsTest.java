import static org.junit.Assert.*;
import java.util.Collections;
import java.util.concurrent.Callable;
import org.junit.Test;

/** Panels and texts: screens opened by the game's commands, filled from the packs and the game. */
public class PanelsTest {
    /** Starts the game with the JAD's version, sends the command at the menu and waits for the screen of that kind. */
    static Object open(final Phone p, int command, final int kind) throws Exception {
        final Object r = p.get("context");
        Callable<Boolean> menu = () -> Phone.field(r, "fault") == null && shownKind(r) == 205;
        assertTrue(Phone.waitFor(15000, menu));
        p.call("queueEvent", command, 3, p.midlet);
        assertTrue(Phone.waitFor(5000, () -> shownKind(r) == kind
                && Phone.field(r, "bound").toString().contains("Component")));
        Thread.sleep(200);
        assertNull(Phone.field(r, "fault"));
        return Phone.invoke(r, "shown");
    }

    static int shownKind(Object r) throws Exception {
        Object s = Phone.invoke(r, "shown");
        return s == null ? -1 : ((Number) Phone.field(s, "kind")).intValue();
    }

    static String text(Object node) throws Exception {
        byte[] b = (byte[]) Phone.slot(node, 0);
        int n = 0;
        while (b[n] != 0) n++;
        return new String(b, 0, n, "ISO-8859-1");
    }

    static String about(String version) throws Exception {
        Phone p = Phone.start(Collections.singletonMap("MIDlet-Version", version));
        try {
            // The About screen (-14, kind 108) shows its text in its text box (slot 12).
            return text(Phone.slot(Phone.slot(open(p, -14, 108), 12), 2));
        } finally {
            p.stop();
        }
    }

    @Test
    public void aboutShowsTheVersionAndMarksAnotherOne() throws Exception {
        assertEquals("109.4109.5 1.11.84\r\r109.6109.7", about("1.11.84"));
        assertEquals("109.4109.5 1.11.84-Error\r\r109.6109.7", about("1.0.0"));
    }

    // The city view's status panel (kind 222, slot 12) binds its view (kind 208, its labels from
    // pack 114) and, each frame, shows the city's stats there (stats 0-4 start at 50 of 100), drawn.
    @Test
    public void statusPanelShowsTheCityStats() throws Exception {
        Phone p = Phone.start();
        try {
            final Object panel = Phone.slot(open(p, -98, 244), 12);
            final Object view = Phone.slot(panel, 1);
            assertTrue(Phone.waitFor(3000, () -> ((int[]) Phone.slot(panel, 3))[0] == 50));
            assertEquals("114.2850", text(((Object[]) Phone.slot(view, 10))[4]));
            // drawn in its bar at the top of the view (drawContents 222)
            int[] px = p.paintPixels();
            int bar = 0;
            for (int i = 0; i < 176 * 20; i++) bar += (px[i] & 0xFFFFFF) == 0x000060 ? 1 : 0;
            assertTrue(bar > 176 * 10);
            assertNull(Phone.field(p.get("context"), "fault"));
        } finally {
            p.stop();
        }
    }

    // The list of screen 88 (-13) in its text box (slot 14) follows the arrows and stops at its ends;
    // the entry it stops on shows its description (pack 108, item 6 + 2 x entry) in slot 12.
    @Test
    public void listScrollsWithTheArrows() throws Exception {
        Phone p = Phone.start();
        try {
            Object screen = open(p, -13, 88);
            int[] selected = (int[]) Phone.slot(Phone.slot(screen, 14), 0);
            int[] keys = {-2, -2, -1, -1, -1};
            int[] expected = {1, 2, 1, 0, 0};
            for (int i = 0; i < keys.length; i++) {
                p.key(keys[i]);
                Thread.sleep(300);
                assertEquals("key " + i, expected[i], selected[0]);
            }
            assertEquals("108.6", text(Phone.slot(screen, 12)));
            assertNull(Phone.field(p.get("context"), "fault"));
        } finally {
            p.stop();
        }
    }
}
