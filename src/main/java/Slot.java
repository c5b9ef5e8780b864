/**
 * A sprite sheet: an image and its frame table, 8 shorts a frame.
 */
public class Slot {
    public javax.microedition.lcdui.Image image;
    public short[] values;
}
