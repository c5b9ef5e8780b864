import static org.junit.Assert.*;
import org.junit.Before;
import org.junit.Test;

/** Job 14: show and hide (setActive, reveal) and the opcode kinds that ignore property tracks. */
public class AnimationTest {
    @Before
    public void setUp() {
        CityEngine.currentNode = new Component(96);
        CityEngine.cursor = new Component(new int[] {176, 208, 0}, 181);
        new Component(37);
    }

    // setActive writes the active flag (phase) of a widget; kind 208 passes it on to its slot 19;
    // reveal on a plain widget shows or hides it the same way.
    @Test
    public void setActiveAndRevealSwitchTheActiveFlag() {
        Component widget = new Component(7);
        CityEngine.setActive(true, widget);
        assertEquals(1, widget.phase);
        CityEngine.setActive(false, widget);
        assertEquals(0, widget.phase);
        Component card = new Component(208);
        card.slots[19] = widget;
        CityEngine.setActive(true, card);
        assertEquals(1, widget.phase);
        CityEngine.reveal(false, 0, widget);
        assertEquals(0, widget.phase);
        CityEngine.reveal(true, 0, widget);
        assertEquals(1, widget.phase);
    }
}
