/**
 * The small record that links a component to a source and a target, with its flags and an amount.
 * The sound node's entries are such records, and the channel holder (kind 13) reads its entry as a
 * sound record too (assignPlayer, processContext): the queued sound, the channel, the code.
 */
public class Element extends BitStream {
    public Component component;
    public Component source;
    public Component target;
    public short flags;
    public int amount;

    public Element(int flags) {
        this.flags = (short) flags;
    }
}
