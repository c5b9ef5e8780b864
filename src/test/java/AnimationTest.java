import static org.junit.Assert.*;
import java.util.Vector;
import org.junit.Test;

/** A running animation (kind 188) takes a frame at a time and ends where its track ends. */
public class AnimationTest {
    // A rectangle track (opcode 13, entry 4) with keyframes at 0 and 200 ms (entry 5 the length;
    // the shiftBits layout, shorts) from (0, 0, 10, 10) to (40, 20, 10, 10), attached from a pack
    // (attachSamples) to an animation on a widget. Each frame of the loop (updateNode 188, 50 ms)
    // moves the widget on, and at 200 ms the animation stops there.
    @Test
    public void animationMovesItsTargetFrameByFrameToTheTracksEnd() {
        CityEngine.currentNode = new Component(96);
        CityEngine.drawTarget = new Component(new int[] {176, 208, 0}, 181);
        new Component(37);
        Component widget = new Component(39);
        Component animation = new Component(new Component(121), 188);
        CityEngine.bindTarget(widget, 0, animation);
        Component pack = new Component(57);
        pack.slots[4] = new Object[] {new Slot(), new short[] {2, 4, 2, 0, 13, 200, 0, 0, 200, 0, 0, 10, 10, 40, 20, 10, 10}};
        CityEngine.attachSamples(pack, 0, 1, animation);
        CityEngine.startAnimation(animation);
        assertTrue(((Vector) ((Component) CityEngine.currentRoot().slots[8]).slots[1]).contains(animation));
        int[] x = new int[4];
        for (int frame = 0; frame < 4; frame++) {
            CityEngine.updateNode(animation);
            x[frame] = widget.state;
        }
        assertArrayEquals(new int[] {10, 20, 30, 40}, x);
        assertEquals(20, widget.mode);
        assertEquals(0, animation.phase);
    }
}
