import static org.junit.Assert.*;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;

/** Building: tile edits, the placement rule, stepping the cursor and the cost measure. */
public class BuildingTest {
    private Component map;

    @Before
    public void setUp() {
        CityEngine.currentNode = new Component(96);
        // As startApp does: the root sizes itself from the drawing target's bounds (initWorld).
        CityEngine.drawTarget = new Component(new int[] {176, 208, 0}, 181);
        new Component(37);
        CityEngine.updatingViewMap = false;
        CityEngine.updatingTileMap = false;
        map = new Component(new Component(0, (Component) null, false), 40);
    }

    private void setTile(int column, int row, int tile, int extra) throws Exception {
        Method m = CityEngine.class.getDeclaredMethod("setTile", int.class, int.class, byte.class,
                byte.class, Component.class);
        m.setAccessible(true);
        m.invoke(null, column, row, (byte) tile, (byte) extra, map);
    }

    // Tile and extra go to the same index of slots 7 and 8, 50 a row; nothing while updatingViewMap is set.
    @Test
    public void setTileWritesTileAndExtra() throws Exception {
        setTile(12, 4, 7, 2);
        assertEquals(7, ((byte[]) map.slots[7])[4 * 50 + 12]);
        assertEquals(2, ((byte[]) map.slots[8])[4 * 50 + 12]);
        assertEquals(0, ((byte[]) map.slots[7])[12 * 50 + 4]);
        CityEngine.updatingViewMap = true;
        try {
            setTile(12, 4, 1, 1);
        } finally {
            CityEngine.updatingViewMap = false;
        }
        assertEquals(7, ((byte[]) map.slots[7])[4 * 50 + 12]);
    }

    // Kind 204 measures its short list in slot 1, 111 its int list; without one, 0.
    @Test
    public void measureCostOfLists() {
        Component list = new Component(204);
        list.slots[1] = new short[3];
        assertEquals(3, CityEngine.measureCost(list));
        list.slots[1] = null;
        assertEquals(0, CityEngine.measureCost(list));
        Component ints = new Component(111);
        ints.slots[1] = new int[4];
        assertEquals(4, CityEngine.measureCost(ints));
    }

    // A tile as the map helpers read it: type in state, column in short 0, row in stage.
    private static Component tile(int type, int column, int row) {
        Component t = new Component(new int[] {0, 0, 0}, 136);
        t.state = (short) type;
        ((short[]) t.slots[0])[0] = (short) column;
        t.stage = (short) row;
        return t;
    }

    // A type-13 building needs a Manhattan distance over 12 from every live type-13 one in list 2;
    // removed ones, other types and entries past the count don't block; other types always fit.
    @Test
    public void canPlaceKeepsType13Apart() {
        Component removed = tile(13, 20, 20);
        removed.mode = 4;
        Component city = new Component((Component) null, false, 10);
        city.slots[3] = new Component[] {tile(5, 30, 30), tile(13, 10, 10), removed, tile(13, 40, 40)};
        CityEngine.setCounter(2, 3, city);
        assertFalse(CityEngine.canPlace((short) 13, 14, 18, city));
        assertTrue(CityEngine.canPlace((short) 13, 15, 18, city));
        assertTrue(CityEngine.canPlace((short) 13, 30, 30, city));
        assertTrue(CityEngine.canPlace((short) 13, 20, 21, city));
        assertTrue(CityEngine.canPlace((short) 13, 40, 41, city));
        assertTrue(CityEngine.canPlace((short) 12, 10, 10, city));
        CityEngine.updatingGroups = true;
        try {
            assertFalse(CityEngine.canPlace((short) 12, 10, 10, city));
        } finally {
            CityEngine.updatingGroups = false;
        }
    }

    // The kind-188 cursor (counters 0/1 = x/y on the map in slot 1) steps one tile when the target
    // is inside the 23..72 x 13..57 window and free in the map (which covers that window, so map
    // cell (8, 7) is tile (31, 20)); a blocked or outside tile leaves it put.
    @Test
    public void cursorStepsOneFreeTile() throws Exception {
        Component cursor = new Component(map, 188);
        CityEngine.setPosition(30, 20, cursor);
        assertTrue(CityEngine.tryMovePlacement((byte) 1, cursor));
        assertTrue(CityEngine.tryMovePlacement((byte) 0, cursor));
        assertEquals(31, CityEngine.getCounter(0, cursor));
        assertEquals(19, CityEngine.getCounter(1, cursor));
        setTile(31 - 23, 20 - 13, 7, 0);
        assertFalse(CityEngine.tryMovePlacement((byte) 2, cursor));
        assertEquals(19, CityEngine.getCounter(1, cursor));
        CityEngine.setPosition(72, 50, cursor);
        assertFalse(CityEngine.tryMovePlacement((byte) 1, cursor));
        assertTrue(CityEngine.tryMovePlacement((byte) 3, cursor));
        assertEquals(71, CityEngine.getCounter(0, cursor));
        CityEngine.setPosition(50, 57, cursor);
        assertFalse(CityEngine.tryMovePlacement((byte) 2, cursor));
        assertEquals(57, CityEngine.getCounter(1, cursor));
    }
}
