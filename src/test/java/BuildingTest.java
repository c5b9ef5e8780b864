import static org.junit.Assert.*;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;

/** Job 8: building — tile edits and the cost measure. */
public class BuildingTest {
    private Component map;

    @Before
    public void setUp() {
        CityEngine.currentNode = new Component(96);
        // The root sizes itself from the cursor's bounds (initWorld); nothing here sets one.
        CityEngine.cursor = new Component(new int[] {176, 208, 0}, 181);
        new Component(37);
        CityEngine.paused = false;
        CityEngine.loaded = false;
        map = new Component(new Component(0, (Component) null, false), 40);
    }

    private void setTile(int column, int row, int tile, int extra) throws Exception {
        Method m = CityEngine.class.getDeclaredMethod("setTile", int.class, int.class, byte.class,
                byte.class, Component.class);
        m.setAccessible(true);
        m.invoke(null, column, row, (byte) tile, (byte) extra, map);
    }

    // Tile and extra go to the same index of slots 7 and 8, 50 a row; nothing while paused.
    @Test
    public void setTileWritesTileAndExtra() throws Exception {
        setTile(12, 4, 7, 2);
        assertEquals(7, ((byte[]) map.slots[7])[4 * 50 + 12]);
        assertEquals(2, ((byte[]) map.slots[8])[4 * 50 + 12]);
        assertEquals(0, ((byte[]) map.slots[7])[12 * 50 + 4]);
        CityEngine.paused = true;
        try {
            setTile(12, 4, 1, 1);
        } finally {
            CityEngine.paused = false;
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
}
