import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 6 in the running game: the shown screen is drawn by kind (linkChildren) into the canvas: a
 * screen's title and its text box's rows in the pack's font, whose glyphs are drawn at load time
 * (readFont); the city view's ground tiles (drawTile) in their sheet's shade.
 */
public class DrawTest {
    static int kind(Object node) throws Exception {
        return node == null ? -1 : ((Number) Phone.field(node, "kind")).intValue();
    }

    static int count(int[] px, int y0, int y1, int rgb) {
        int n = 0;
        for (int i = y0 * 176; i < y1 * 176; i++) {
            n += (px[i] & 0xFFFFFF) == rgb ? 1 : 0;
        }
        return n;
    }

    @Test
    public void screensShowTheirTextsAndTheMapItsGround() throws Exception {
        final Phone p = Phone.start();
        final Object renderer = p.get("context");
        try {
            // screen 88 (-13): its title (text 108.17) on top, white on black, and its rows in the
            // text box, the selected one on its bar
            p.call("sendCommand", -13, null);
            assertTrue(Phone.waitFor(12000, () -> kind(Phone.invoke(renderer, "shown")) == 88
                    && ((java.util.Vector) Phone.field(renderer, "bound")).contains(Phone.invoke(renderer, "shown"))));
            Thread.sleep(300);
            int[] px = p.paintPixels();
            assertTrue(count(px, 0, 20, 0xFFFFFF) > 20);
            assertTrue(count(px, 28, 60, 0xFFFFFF) > 40);
            assertTrue(count(px, 28, 60, 0x6060A0) > 500);
            assertEquals(0, count(px, 0, 20, 0x6060A0));

            // a new game: the city view draws the map's ground over most of the screen
            p.call("sendCommand", -98, null);
            assertTrue(Phone.waitFor(3000, () -> kind(Phone.invoke(renderer, "shown")) == 244
                    && ((java.util.Vector) Phone.field(renderer, "bound")).contains(Phone.invoke(renderer, "shown"))));
            Thread.sleep(300);
            px = p.paintPixels();
            int ground = px[176 * 100 + 88] & 0xFFFFFF;
            assertTrue(ground != 0 && count(px, 40, 180, ground) > 176 * 100);
            assertNull(Phone.field(renderer, "fault"));
        } finally {
            p.stop();
        }
    }
}
