import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 1 (start) and the key path of job 3, through the MIDlet as the phone starts it. Checks what
 * the start guarantees before any pack is loaded: the boot list (-105) stacks language/116 -> 131
 * -> 205, the top is shown and is the root's focus, a key reaches it through processEvent, and
 * the root paints it without a fault.
 */
public class StartTest {
    static int kind(Object node) throws Exception {
        return ((Number) Phone.field(node, "kind")).intValue();
    }

    @Test
    public void startShowsFirstScreenAndKeysReachIt() throws Exception {
        final Phone p = Phone.start();
        try {
            Object sys = p.get("currentNode");
            final Object root = Phone.slot(sys, 1);
            assertEquals(96, kind(sys));
            assertEquals(37, kind(root));
            assertEquals(23, kind(Phone.slot(root, 12)));
            final Object renderer = p.get("context");
            assertTrue(Phone.waitFor(3000, () -> p.current() == renderer));
            assertTrue("no screen shown; loop fault: " + Phone.field(renderer, "fault"),
                    Phone.waitFor(3000, () -> Phone.invoke(renderer, "shown") != null));
            Object shown = Phone.invoke(renderer, "shown");
            // the language list when the phone's language is unknown, else the timed screen 116;
            // below it 131 and the menu 205, popped in that order by -97
            Object below = kind(shown) == 238 ? Phone.slot(shown, 1) : shown;
            assertEquals(116, kind(below));
            assertEquals(131, kind(Phone.slot(below, 1)));
            assertEquals(205, kind(Phone.slot(Phone.slot(below, 1), 1)));
            assertTrue(Phone.slot(root, 6) == shown);
            // '0' (index 7) goes through onCellClick to processEvent on the focus and arms the
            // key-sequence state; its release (-122) disarms it
            Object keys = Phone.slot(root, 12);
            p.call("onCellClick", 7, false, root);
            assertEquals(7, ((int[]) Phone.slot(keys, 0))[0]);
            p.call("onCellClick", 7, true, root);
            assertEquals(0, ((int[]) Phone.slot(keys, 0))[0]);
            p.paintPixels();
            assertNull(Phone.field(renderer, "fault"));
        } finally {
            p.stop();
        }
    }
}
