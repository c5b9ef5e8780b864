import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: it runs the loop, paints and takes the keys.
 */
public class Renderer extends Canvas {
    protected void paint(Graphics g) {
    }
}
