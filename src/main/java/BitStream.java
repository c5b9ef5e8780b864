/**
 * A data record read from the packs: a font (its character table, glyph sprites, the table whose first
 * entry is the glyph height, and the line spacing) or a sound descriptor (its code, the kind-166 clip
 * node, and, on a channel record, the queued sound and the channel node).
 */
public class BitStream {
    public byte[] data;
    public int spacing;
    public BitStream table;
    public int[] entries;
    public BitStream charTable;
    public Slot sprites;
    public short lineSpacing;
    public short code;
    public Component entry;
    public BitStream queued;
    public Component channel;
}
