import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Starting through the MIDlet as the phone runs it: the boot list (-105) stacks language/116 ->
 * 131 -> 205 and shows the top; the loop takes each screen's packs, binds them and counts its
 * 3000 ms timer down, and -97 pops it, so the menu follows; keys reach the shown screen (digit
 * codes through processEvent, the soft keys firing a dialog's command on release, the menu's
 * arrows and fire opening its entries' screens); a new game (-98) builds the session and its city,
 * shows the city view and ticks the city; closing the MIDlet ends the loop.
 */
public class StartTest {
    static int kind(Object node) throws Exception {
        return node == null ? -1 : ((Number) Phone.field(node, "kind")).intValue();
    }

    @Test
    public void startChainKeysAndExit() throws Exception {
        final Phone p = Phone.start();
        final Object renderer = p.get("context");
        try {
            Object sys = p.get("currentNode");
            final Object root = Phone.slot(sys, 1);
            assertEquals(96, kind(sys));
            assertEquals(37, kind(root));
            assertTrue(Phone.waitFor(3000, () -> p.current() == renderer));
            assertTrue(Phone.waitFor(3000, () -> Phone.invoke(renderer, "shown") != null));
            Object shown = Phone.invoke(renderer, "shown");
            // the language list when the phone's language is unknown, else the timed screen 116
            Object below = kind(shown) == 238 ? Phone.slot(shown, 1) : shown;
            assertEquals(116, kind(below));
            assertEquals(131, kind(Phone.slot(below, 1)));
            assertEquals(205, kind(Phone.slot(Phone.slot(below, 1), 1)));
            assertTrue(Phone.slot(root, 6) == shown);

            // '0' (index 7) reaches processEvent on the focus and arms the key-sequence state;
            // its release (-122) disarms it
            Object keys = Phone.slot(root, 12);
            p.call("onCellClick", 7, false, root);
            assertEquals(7, ((int[]) Phone.slot(keys, 0))[0]);
            p.call("onCellClick", 7, true, root);
            assertEquals(0, ((int[]) Phone.slot(keys, 0))[0]);

            // 116 and 131 (3000 ms each, after their packs are bound) give way to the menu, which
            // is then alone on the stack and the root's focus
            if (kind(shown) != 238) {
                assertTrue("loop fault: " + Phone.field(renderer, "fault"), Phone.waitFor(10000,
                        () -> kind(Phone.invoke(renderer, "shown")) == 205));
                final Object menu = Phone.invoke(renderer, "shown");
                Object stack = Phone.slot(Phone.field(renderer, "screens"), 1);
                assertEquals(1, ((int[]) Phone.slot(stack, 0))[0]);
                assertTrue(Phone.waitFor(1000, () -> Phone.slot(root, 6) == menu));

                // a dialog opened by command (-16, as sendCommand posts it) is shown over the menu;
                // the right soft key gives its second command, -96, on release: it is dismissed
                // and the menu shown again
                p.call("sendCommand", -16, null);
                assertTrue(Phone.waitFor(2000, () -> kind(Phone.invoke(renderer, "shown")) == 127));
                assertTrue(Phone.waitFor(1000, () -> kind(Phone.slot(root, 6)) == 127));
                p.press(-7);
                Thread.sleep(300);
                assertEquals(127, kind(Phone.invoke(renderer, "shown")));
                p.release(-7);
                assertTrue(Phone.waitFor(2000, () -> Phone.invoke(renderer, "shown") == menu));
                assertEquals(1, ((int[]) Phone.slot(stack, 0))[0]);

                // the menu's entries (pack 107): down selects the second (-14), fire opens that
                // screen over the menu, and its close key (right soft, -96) shows the menu again
                for (int k : new int[] {-2, -5}) {
                    p.press(k);
                    p.release(k);
                    Thread.sleep(100);
                }
                assertTrue(Phone.waitFor(2000, () -> kind(Phone.invoke(renderer, "shown")) == 108));
                assertTrue(Phone.slot(Phone.invoke(renderer, "shown"), 1) == menu);
                p.press(-7);
                p.release(-7);
                assertTrue(Phone.waitFor(2000, () -> Phone.invoke(renderer, "shown") == menu));
            }
            p.paintPixels();
            assertNull(Phone.field(renderer, "fault"));

            // a new game (-98, as -112 sends it): the root's slot 16 takes the kind-58 session with
            // its kind-64 part (slot 5) and a fresh city (slot 3, getChild3(getChild16(root))); the
            // city view (244, -104) is then alone on the stack, holds the session (slot 15), and
            // the loop runs the city's turn
            p.call("sendCommand", -98, null);
            assertTrue(Phone.waitFor(2000, () -> kind(Phone.invoke(renderer, "shown")) == 244));
            Object session = Phone.slot(root, 16);
            assertEquals(58, kind(session));
            assertEquals(64, kind(Phone.slot(session, 5)));
            final Object city = Phone.slot(session, 3);
            assertEquals(10, kind(city));
            assertTrue(Phone.slot(Phone.invoke(renderer, "shown"), 15) == session);
            Object stack = Phone.slot(Phone.field(renderer, "screens"), 1);
            assertEquals(1, ((int[]) Phone.slot(stack, 0))[0]);
            final Object turn = p.call("getStat", 2, city);
            assertTrue(Phone.waitFor(6000, () -> !turn.equals(p.call("getStat", 2, city))));
            // its packs ready, the view is bound (its world panel holds the map layer's view)
            final Object view = Phone.invoke(renderer, "shown");
            assertTrue(Phone.waitFor(2000, () -> ((java.util.Vector) Phone.field(renderer, "bound")).contains(view)));
            assertEquals(210, kind(Phone.slot(Phone.slot(view, 14), 10)));
            p.paintPixels();
            assertNull(Phone.field(renderer, "fault"));
        } finally {
            p.stop();
        }
        // closing (destroyApp -> queueEvent 4) runs exit and ends the loop
        assertTrue((Boolean) Phone.field(p.midlet, "destroyed"));
        final Thread loop = (Thread) Phone.field(renderer, "thread");
        assertTrue(Phone.waitFor(2000, () -> !loop.isAlive()));
        assertFalse(Phone.uncaught.toString(), !Phone.uncaught.isEmpty());
    }
}
