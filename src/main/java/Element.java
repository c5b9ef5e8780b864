/**
 * The small record that links a component to a source and a target, with its flags and an amount.
 */
public class Element {
    public Component component;
    public Component source;
    public Component target;
    public short flags;
    public int amount;

    public Element(int flags) {
        this.flags = (short) flags;
    }
}
