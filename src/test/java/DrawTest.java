import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Drawing in the running game: the shown screen is drawn by kind (drawContents) into the canvas: a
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
            // the menu: its entries' labels, the selected one on its bar, which the down key moves
            assertTrue(Phone.waitFor(12000, () -> kind(Phone.invoke(renderer, "shown")) == 205
                    && ((java.util.Vector) Phone.field(renderer, "bound")).contains(Phone.invoke(renderer, "shown"))));
            Thread.sleep(300);
            int[] menu = p.paintPixels();
            p.key(-2);
            Thread.sleep(500);
            int[] next = p.paintPixels();
            assertTrue(count(menu, 60, 80, 0x6060A0) > 500 && count(next, 60, 80, 0x6060A0) == 0);
            assertTrue(count(next, 80, 100, 0x6060A0) > 500 && count(next, 60, 100, 0xFFFFFF) > 40);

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
            int ground = px[176 * 60 + 20] & 0xFFFFFF;
            assertTrue(ground != 0 && count(px, 40, 180, ground) > 176 * 100);
            // the cursor on its tile (47, 35: x 75, y 38); an arrow moves it a tile
            int cursor = px[176 * 40 + 80] & 0xFFFFFF;
            assertTrue(cursor != ground && count(px, 38, 54, cursor) == 256);
            p.press(-4);
            Thread.sleep(100);
            p.release(-4);
            Thread.sleep(500);
            assertFalse(java.util.Arrays.equals(px, p.paintPixels()));
            assertNull(Phone.field(renderer, "fault"));
        } finally {
            p.stop();
        }
    }
}
