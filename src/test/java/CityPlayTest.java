import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 8 by keys in a new game's city view (244): the arrows step the map cursor; fire opens the
 * city menu, picks an entry and places the chosen building at the cursor for its catalog cost; a
 * building's tile is refused with the money kept; the city's turns finish it; fire on it shows its
 * info; '#' takes it up to move it and '*' removes it.
 */
public class CityPlayTest {
    static Phone p;

    static void keys(int... codes) throws Exception {
        for (int k : codes) {
            p.press(k);
            p.release(k);
            Thread.sleep(150);
        }
    }

    static int count(int i, Object node) throws Exception {
        return (Integer) p.call("getCounter", i, node);
    }

    @Test
    public void placeMoveAndRemoveByKeys() throws Exception {
        p = Phone.start();
        final Object renderer = p.get("context");
        try {
            p.call("sendCommand", -98, null);
            assertTrue(Phone.waitFor(4000, () -> {
                Object v = Phone.invoke(renderer, "shown");
                return v != null && ((java.util.Vector) Phone.field(renderer, "bound")).contains(v)
                        && ((Number) Phone.field(v, "kind")).intValue() == 244;
            }));
            Object view = Phone.invoke(renderer, "shown");
            Object city = Phone.slot(Phone.slot(view, 15), 3);
            Object groups = Phone.slot(Phone.slot(city, 2), 0);
            keys(-4, -2);
            Object cursor = Phone.slot(view, 11);
            assertEquals(48, count(0, cursor));
            assertEquals(36, count(1, cursor));
            // menu, its second entry (type 1: cost 250), chosen, placed under construction
            keys(-5, -2, -5);
            assertEquals(1, ((Number) Phone.field(Phone.slot(view, 10), "state")).intValue());
            keys(-5);
            final Object building = ((Object[][]) Phone.slot(groups, 4))[0][0];
            assertEquals(7750, count(1, city));
            assertTrue(count(1, building) < 3);
            // on its tile another building is refused and the money kept
            keys(-5);
            assertTrue(Phone.slot(Phone.slot(view, 19), 6) == building);
            keys(-5, -5, -5);
            assertEquals(7750, count(1, city));
            assertEquals(1, ((short[]) Phone.slot(groups, 5))[0]);
            keys(-7);
            assertTrue(Phone.waitFor(5000, () -> (Boolean) p.call("isActive", building)));
            // moved two tiles right, then removed
            keys(35, -4, -4, -5);
            assertEquals(50, count(0, Phone.slot(building, 3)));
            keys(42);
            assertEquals(0, ((short[]) Phone.slot(groups, 5))[0]);
            assertNull(Phone.field(renderer, "fault"));
        } finally {
            p.stop();
        }
    }
}
