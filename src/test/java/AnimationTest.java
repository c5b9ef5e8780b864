import static org.junit.Assert.*;
import java.util.Vector;
import org.junit.Test;

/** Job 14: a running animation (kind 188) takes a frame at a time and ends where its track ends. */
public class AnimationTest {
    // A clip (kind 121) with one rectangle track (kind 75, opcode 13): keyframes at 0 and 200 ms
    // (the shiftBits layout, shorts) from (0, 0, 10, 10) to (40, 20, 10, 10), on a widget. Each
    // frame of the loop (updateNode 188, 50 ms) moves the widget on, and at 200 ms the animation
    // stops there.
    @Test
    public void animationMovesItsTargetFrameByFrameToTheTracksEnd() {
        CityEngine.currentNode = new Component(96);
        CityEngine.cursor = new Component(new int[] {176, 208, 0}, 181);
        new Component(37);
        Component clip = new Component(121);
        Component track = new Component(75);
        CityEngine.setCounter(0, 13, track);
        track.slots[3] = new short[] {2, 4, 2, 0, 0, 200, 0, 0, 200, 0, 0, 10, 10, 40, 20, 10, 10};
        ((Vector) clip.slots[1]).addElement(track);
        Component animation = new Component(clip, 188);
        Component widget = new Component(57);
        CityEngine.bindTarget(widget, 0, animation);
        CityEngine.startAnimation(animation);
        assertEquals(1, animation.phase);
        int[] x = new int[4];
        for (int frame = 0; frame < 4; frame++) {
            assertTrue(((Vector) ((Component) CityEngine.currentRoot().slots[8]).slots[1]).contains(animation));
            CityEngine.updateNode(animation);
            x[frame] = widget.state;
        }
        assertArrayEquals(new int[] {10, 20, 30, 40}, x);
        assertEquals(20, widget.mode);
        assertEquals(0, animation.phase);
    }
}
