import static org.junit.Assert.*;
import org.junit.Before;
import org.junit.Test;

/** The city tick (updateNode), the stat drain of kind 36, adjustStat, the session's time step (checkCell, advanceTime), citizens and the city mode. */
public class SimulationTest {
    private Component root;

    @Before
    public void setUp() {
        CityEngine.currentNode = new Component(96);
        CityEngine.drawTarget = new Component(new int[] {176, 208, 0}, 181);
        root = new Component(37);
        CityEngine.updatingCity = CityEngine.updatingPopulation = CityEngine.updatingGroups = false;
    }

    @Test
    public void cityTickCountsTheTurn() {
        // The city is given no owner (slot 6) here.
        Component city = new Component((Component) null, true, 10), session = new Component(58);
        session.slots[3] = city;
        root.slots[16] = session;
        int turn = CityEngine.getStat(2, city);
        CityEngine.updateNode(city);
        assertEquals(turn + 1, CityEngine.getStat(2, city));
        CityEngine.updatingCity = true;
        CityEngine.updateNode(city);
        CityEngine.updatingCity = false;
        assertEquals("no turn while updatingCity is set", turn + 1, CityEngine.getStat(2, city));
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

    // The session's time step (checkCell, each frame of the loop) on a new game's city: its clock
    // (counter 4) takes the ms, its funds (counter 1) rate (counter 5) x ms, and each full 4000-ms
    // cycle is reported once (the loop's turn; counter 3 counts them) and its rest kept. A city
    // that is off (phase 0) stands still.
    @Test
    public void timeStepRunsTheCityClock() {
        CityEngine.currentNode.slots[1] = root;
        CityEngine.newGame(root);
        Component session = (Component) root.slots[16], city = (Component) session.slots[3];
        int funds = CityEngine.getCounter(1, city);
        assertFalse(CityEngine.checkCell(3900, session));
        assertEquals(funds + 16 * 3900, CityEngine.getCounter(1, city));
        assertTrue(CityEngine.checkCell(250, session));
        assertEquals(150, CityEngine.getCounter(4, city));
        assertEquals(1, CityEngine.getCounter(3, city));
        city.phase = 0;
        assertFalse(CityEngine.checkCell(5000, session));
        assertEquals(150, CityEngine.getCounter(4, city));
    }

    // A working building (kind 170: its construction, int 0 of slot 2, at 3) with room for `room`
    // (its catalog row's level, column 6) in row g of the city's groups.
    private static Component build(Component groups, int g, int room) {
        Component row = new Component(207), catalog = new Component(207);
        row.slots[1] = new int[] {g, 0, 0, 0, 0, 0, room, 0, 0, 0, 0, 0, 0};
        ((Component[]) catalog.slots[1])[0] = row;
        Component b = new Component((Component) null, (short) 0, 3, 0, 170);
        b.slots[4] = catalog;
        short[] n = (short[]) groups.slots[5];
        ((Component[][]) groups.slots[4])[g][n[g]++] = b;
        return b;
    }

    // The society's turn (updateNode 60): below 20 citizens, as many arrive as the homes (row 0)
    // have room for; each takes a home (its occupants, int 1 of slot 2) and is given it (assignHomes).
    // On the next turn the jobless take workplaces with room (row 2, simulateUnits).
    @Test
    public void citizensArriveAndTakeHomesAndJobs() {
        CityEngine.currentNode.slots[1] = root;
        CityEngine.newGame(root);
        Component society = (Component) ((Component) ((Component) root.slots[16]).slots[3]).slots[2];
        Component groups = (Component) society.slots[0], people = (Component) society.slots[1];
        Component home = build(groups, 0, 6), work = build(groups, 2, 4);
        CityEngine.updateNode(society);
        assertEquals(6, CityEngine.getCounter(7, people));
        assertEquals(6, CityEngine.readCounter(1, home));
        assertSame(home, CityEngine.unitAt(5, people).profile);
        CityEngine.updateNode(society);
        assertEquals(6, CityEngine.getCounter(7, people));
        assertEquals(4, CityEngine.readCounter(1, work));
        int employed = 0;
        for (int i = 0; i < 6; i++) employed += CityEngine.unitAt(i, people).task == work ? 1 : 0;
        assertEquals(4, employed);
    }

    // With no workplace, the jobless head for a place of row 1 (seekTask, pickFromFirstGroup) and
    // leave after waiting as long as its category allows (12 of the city's turns for category 0);
    // their home has room again, and newcomers take it.
    @Test
    public void joblessLeaveAfterTheirWaitAndFreeTheirHome() {
        CityEngine.currentNode.slots[1] = root;
        CityEngine.newGame(root);
        Component city = (Component) ((Component) root.slots[16]).slots[3], society = (Component) city.slots[2];
        Component groups = (Component) society.slots[0], people = (Component) society.slots[1];
        Component home = build(groups, 0, 3);
        build(groups, 1, 5);
        for (int turn = 0; turn < 15; turn++) CityEngine.updateNode(city);
        assertEquals(3, CityEngine.getCounter(7, people));
        assertEquals(3, CityEngine.readCounter(1, home));
        assertTrue(CityEngine.statOf(2, CityEngine.unitAt(0, people).stats) < 12);
    }

    // setMode2 on the city's mode record (kind 81, city slot 3): state 1 is mode 2, kept in the
    // record's stage where dispatchAction reads it, and the city is switched off for the action
    // (phase, the power its time step runs on; its stats take stat 4 back, setPower). With the
    // city's amount 5 used up, a state above 1 only puts the city back to mode 0.
    @Test
    public void modeSwitchesTheCityForItsAction() {
        CityEngine.currentNode.slots[1] = root;
        CityEngine.newGame(root);
        Component city = (Component) ((Component) root.slots[16]).slots[3], record = (Component) city.slots[3];
        CityEngine.setMode2((byte) 1, record);
        assertEquals(2, record.stage);
        assertEquals(0, city.phase);
        assertEquals("power off gives stat 4 back", 100, ((int[]) ((Component) city.slots[1]).slots[8])[4]);
        CityEngine.setCounter(5, 0, city);
        city.mode = 9;
        CityEngine.setMode2((byte) 3, record);
        assertEquals(2, record.stage);
        assertEquals(0, city.mode);
    }

    // The city's turn counts down the action pick (237) and the random events (194, the history);
    // an idle mode record then tries the random event, which a strong trend (counter 1) lets come
    // once the countdown is over: the history is marked (phase 1, 4 turns to the next) and the
    // record shows notice 8.
    @Test
    public void turnBringsARandomEventByTheTrend() {
        CityEngine.currentNode.slots[1] = root;
        CityEngine.newGame(root);
        Component city = (Component) ((Component) root.slots[16]).slots[3], record = (Component) city.slots[3];
        Component pick = (Component) city.slots[5], history = (Component) city.slots[7];
        CityEngine.updateNode(city);
        assertEquals(2, CityEngine.getCounter(0, pick));
        assertEquals(2, CityEngine.getCounter(0, history));
        CityEngine.setCounter(1, 100, history);
        for (int turn = 0; turn < 40 && history.phase == 0; turn++) CityEngine.updateNode(city);
        assertEquals(1, history.phase);
        assertEquals(4, CityEngine.getCounter(0, history));
        assertEquals(8, ((Component) ((Component) record.slots[2]).slots[0]).phase);
    }
}
