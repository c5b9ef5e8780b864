import static org.junit.Assert.*;
import org.junit.Before;
import org.junit.Test;

/** Ratings: computeScore over the kind-125 population, computeStat and computeLevel. */
public class RatingsTest {
    private Component pool;
    private Component leaf;

    @Before
    public void setUp() {
        CityEngine.currentNode = new Component(96);
        CityEngine.drawTarget = new Component(new int[] {176, 208, 0}, 181);
        Component root = new Component(37);
        // computeStat finds the population (slot 1) through the kind-60 node above the stats node.
        Component city = new Component(new Component(125), 60);
        pool = (Component) city.slots[1];
        leaf = new Component(city, 41);
        // The session (root slot 16); its selection (slot 1) has no linked node, so
        // computeLevel rates by the score thresholds.
        Component session = new Component(215);
        session.slots[1] = new Component(40);
        root.slots[16] = session;
        // Base total: 32768 (0.5) * 300 >> 16 = 150, plus 300 = 450.
        factors()[0] = 32768;
        bases()[0] = 300;
        CityEngine.setCounter(7, 10, pool);
    }

    private int[] factors() { return (int[]) pool.slots[2]; }

    private int[] bases() { return (int[]) pool.slots[3]; }

    private int stat(int which) { return CityEngine.computeStat((byte) which, leaf); }

    @Test
    public void computeStatScoresThePopulation() {
        CityEngine.setCounter(6, 33, pool);
        CityEngine.setCounter(5, 44, pool);
        assertEquals(100, stat(5));
        assertEquals(33, stat(7));
        assertEquals(44, stat(8));
        // Type 1: -100..100 per base unit mapped onto 0..100; 0 gives 50.
        assertEquals(50, stat(6));
        bases()[1] = -450 * 50;
        assertEquals(25, stat(6));
        bases()[1] = -450 * 500; // clamped to -100 per unit
        assertEquals(0, stat(6));
        // Type 4: percentage of the base total: 2 * 65536 * 10 >> 16 = 20, plus 70 = 90 of 450.
        factors()[4] = 2 * 65536;
        bases()[4] = 70;
        assertEquals(20, stat(9));
        bases()[4] = 1000; // clamped to the base total
        assertEquals(100, stat(9));
        // Without a base total every score is 0.
        bases()[0] = 0;
        factors()[0] = 0;
        assertEquals(0, stat(5));
        assertEquals(0, stat(9));
    }

    @Test
    public void computeLevelUsesTheScoreThresholds() {
        // Kind 2 rates counter 6 against 40, 60 and 75.
        int[][] cases = {{39, 3}, {40, 4}, {60, 5}, {74, 5}, {75, 6}};
        for (int[] c : cases) {
            CityEngine.setCounter(6, c[0], pool);
            assertEquals("counter 6 = " + c[0], c[1], CityEngine.computeLevel((byte) 2, pool));
        }
        // Kind 3 rates counter 5 against 50, 65 and 80.
        CityEngine.setCounter(5, 64, pool);
        assertEquals(4, CityEngine.computeLevel((byte) 3, pool));
        // Kind 4 rates the percentage against 50, 70 and 85: 90 of 450 is 20.
        factors()[4] = 2 * 65536;
        bases()[4] = 70;
        assertEquals(3, CityEngine.computeLevel((byte) 4, pool));
        // Kind 0 has thresholds of -1, so its score of 100 is the top level.
        assertEquals(6, CityEngine.computeLevel((byte) 0, pool));
    }
}
