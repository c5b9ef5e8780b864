import static org.junit.Assert.*;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;

/** Map data (decodeRows into the kind-106 node), cell queries and the minimap. */
public class MapTest {
    private Component terrain;

    @Before
    public void setUp() {
        CityEngine.currentNode = new Component(96);
        // As startApp does: the root sizes itself from the drawing target's bounds (initWorld).
        CityEngine.drawTarget = new Component(new int[] {176, 208, 0}, 181);
        new Component(37);
        CityEngine.updatingViewMap = false;
        CityEngine.updatingTileMap = false;
        terrain = new Component(0, (Component) null, false);
    }

    private static void decode(byte[] data, Component node) throws Exception {
        Method m = CityEngine.class.getDeclaredMethod("decodeRows", byte[].class, Component.class);
        m.setAccessible(true);
        m.invoke(null, data, node);
    }

    // 96 x 71 bytes, row by row; 95..97 and 98..100 are markers standing on tiles 0x1C and 0x2B.
    @Test
    public void decodeRowsStoresTilesFlagsAndMarkers() throws Exception {
        byte[] data = new byte[96 * 71];
        java.util.Arrays.fill(data, (byte) 0x30);
        data[20 * 96 + 40] = 5;
        data[20 * 96 + 41] = 96;
        data[60 * 96 + 7] = 99;
        decode(data, terrain);
        byte[] tiles = (byte[]) terrain.slots[2];
        boolean[] buildable = (boolean[]) terrain.slots[1];
        assertEquals(5, CityEngine.cellValue(40, 20, terrain));
        assertEquals(0x30, CityEngine.cellValue(20, 40, terrain));
        assertTrue(buildable[20 * 96 + 40]);
        assertFalse(buildable[20 * 96 + 39]);
        assertEquals(0x1C, tiles[20 * 96 + 41]);
        assertFalse(buildable[20 * 96 + 41]);
        assertEquals(0x2B, CityEngine.cellValue(7, 60, terrain));
        // The true-flagged marker (95..97) goes to slot 6, the other to slot 7, at column, row.
        Component first = (Component) terrain.slots[6];
        Component second = (Component) terrain.slots[7];
        assertEquals(41, first.phase);
        assertEquals(20, first.stage);
        assertEquals(7, second.phase);
        assertEquals(60, second.stage);
    }

    // The kind-40 grid is 50 wide in slot 7; while updatingViewMap is set every cell reads 9.
    @Test
    public void cellValueOfMinimapGrid() {
        Component map = new Component(terrain, 40);
        ((byte[]) map.slots[7])[3 * 50 + 10] = 6;
        assertEquals(6, CityEngine.cellValue(10, 3, map));
        assertEquals(0, CityEngine.cellValue(3, 10, map));
        CityEngine.updatingViewMap = true;
        try {
            assertEquals(9, CityEngine.cellValue(10, 3, map));
        } finally {
            CityEngine.updatingViewMap = false;
        }
    }

    // The minimap shows the 50 x 45 window from (23, 13): water 3, plain ground 4, no edge marks.
    @Test
    public void buildOverviewColoursTerrainWindow() throws Exception {
        byte water = -1;
        for (byte v = 0; v < 100 && water < 0; v++) {
            if (CityEngine.isWater(v)) water = v;
        }
        byte plain = 0x30;
        assertFalse(CityEngine.isWater(plain) || CityEngine.isForest(plain)
                || CityEngine.isRoad(plain) || CityEngine.isRock(plain));
        byte[] data = new byte[96 * 71];
        java.util.Arrays.fill(data, plain);
        data[(13 + 7) * 96 + 23 + 5] = water;
        decode(data, terrain);
        Component map = new Component(terrain, 40);
        CityEngine.buildOverview(map);
        byte[] colours = (byte[]) map.slots[7];
        byte[] edges = (byte[]) map.slots[8];
        assertEquals(3, colours[7 * 50 + 5]);
        assertEquals(4, colours[5 * 50 + 7]);
        assertEquals(4, colours[44 * 50 + 49]);
        assertEquals(0, edges[7 * 50 + 5]);
    }

    // A cell is marked when it lies in the 50 x 45 window, is not blocked (102) and is buildable.
    @Test
    public void isCellMarkedNeedsWindowAndBuildableTile() throws Exception {
        byte[] data = new byte[96 * 71];
        java.util.Arrays.fill(data, (byte) 5);
        data[20 * 96 + 41] = 0x30;
        data[20 * 96 + 42] = 102;
        decode(data, terrain);
        assertTrue(CityEngine.isCellMarked(40, 20, terrain));
        assertFalse(CityEngine.isCellMarked(41, 20, terrain));
        assertFalse(CityEngine.isCellMarked(42, 20, terrain));
        assertFalse(CityEngine.isCellMarked(10, 20, terrain));
        assertFalse(CityEngine.isCellMarked(40, 60, terrain));
    }
}
