import static org.junit.Assert.*;
import org.junit.Before;
import org.junit.Test;

/** Job 9: the city tick (updateNode), the stat drain of kind 36, adjustStat and the job timer advanceTime. */
public class SimulationTest {
    private Component root;

    @Before
    public void setUp() {
        CityEngine.currentNode = new Component(96);
        CityEngine.cursor = new Component(new int[] {176, 208, 0}, 181);
        root = new Component(37);
        CityEngine.animating = CityEngine.dirty4 = CityEngine.paused2 = false;
    }

    @Test
    public void cityTickCountsTheTurn() {
        // No first-commit code builds a fresh city or names its owner (slot 6); none is given here.
        Component city = new Component((Component) null, true, 10);
        root.slots[16] = city;
        int turn = CityEngine.getStat(2, city);
        CityEngine.updateNode(city);
        assertEquals(turn + 1, CityEngine.getStat(2, city));
        CityEngine.animating = true;
        CityEngine.updateNode(city);
        CityEngine.animating = false;
        assertEquals("no turn while animating", turn + 1, CityEngine.getStat(2, city));
    }

    // Each value drains its pending amount (slot 8) towards zero by at most its rate (slot 7).
    @Test
    public void statsDrainPendingByRate() {
        Component stats = new Component(36);
        int[] value = (int[]) stats.slots[5], pending = (int[]) stats.slots[8], rate = (int[]) stats.slots[7];
        pending[0] = 10; rate[0] = 3;
        pending[1] = -2; rate[1] = -5;
        pending[2] = -30; rate[2] = -4;
        CityEngine.updateNode(stats);
        assertArrayEquals(new int[] {3, -2, -4, 0, 0}, value);
        assertArrayEquals(new int[] {7, 0, -26, 0, 0}, pending);
    }

    // adjustStat adds to the pending total and sets the rate to a fifteenth, rounded away from zero.
    @Test
    public void adjustStatSetsRateToAFifteenth() {
        Component stats = new Component(36);
        CityEngine.adjustStat((byte) 1, 20, stats);
        CityEngine.adjustStat((byte) 2, -20, stats);
        CityEngine.adjustStat((byte) 3, 30, stats);
        assertArrayEquals(new int[] {0, 20, -20, 30, 0}, (int[]) stats.slots[8]);
        assertArrayEquals(new int[] {0, 2, -2, 2, 0}, (int[]) stats.slots[7]);
    }

    // The job timer: while on (phase), ticks go to int 4 and the progress node (slot 4), rate (int 5)
    // x ticks go to the city's funds (int 1), and reaching 4000 reports one cycle and keeps the
    // rest. magic skips only the progress; off or animating does nothing.
    @Test
    public void advanceTimeEarnsAndCompletesCycles() throws Exception {
        Component city = new Component((Component) null, true, 10);
        Component player = new Component(87);
        player.phase = 1;
        player.slots[15] = city;
        player.slots[4] = new Component(192);
        player.slots[2] = new Component(192);
        ((Component) player.slots[2]).slots[1] = new Component(192);
        CityEngine.setCounter(4, 3800, player);
        CityEngine.setCounter(5, 2, player);
        int funds = CityEngine.getCounter(1, city);
        assertFalse(advance(100, false, player));
        assertEquals(100, CityEngine.getCounter(0, (Component) player.slots[4]));
        assertEquals(funds + 200, CityEngine.getCounter(1, city));
        assertTrue(advance(250, true, player));
        assertEquals(150, CityEngine.getCounter(4, player));
        assertEquals(100, CityEngine.getCounter(0, (Component) player.slots[4]));
        assertEquals(funds + 700, CityEngine.getCounter(1, city));
        CityEngine.animating = true;
        assertFalse(advance(5000, false, player));
        CityEngine.animating = false;
        player.phase = 0;
        assertFalse(advance(5000, false, player));
        assertEquals(150, CityEngine.getCounter(4, player));
    }

    private static boolean advance(int ticks, boolean magic, Component player) throws Exception {
        java.lang.reflect.Method m = CityEngine.class.getDeclaredMethod("advanceTime", int.class, boolean.class, Component.class);
        m.setAccessible(true);
        return (Boolean) m.invoke(null, ticks, magic, player);
    }
}
