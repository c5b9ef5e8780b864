import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Building by keys in a new game's city view (244): the arrows step the map cursor; fire opens the
 * city menu, picks an entry and places the chosen building at the cursor for its catalog cost; a
 * building's tile is refused with the money kept; the city's turns finish it; fire on it shows its
 * info panel; '#' takes it up to move it and '*' removes it, and its residents leave the city.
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

    static void until(Callable<Boolean> cond) throws Exception {
        assertTrue(Phone.waitFor(5000, cond));
    }

    @Test
    public void placeMoveAndRemoveByKeys() throws Exception {
        p = Phone.start();
        final Object renderer = p.get("context");
        try {
            p.call("sendCommand", -98, null);
            until(() -> {
                Object v = Phone.invoke(renderer, "shown");
                return v != null && ((java.util.Vector) Phone.field(renderer, "bound")).contains(v)
                        && ((Number) Phone.field(v, "kind")).intValue() == 244;
            });
            final Object view = Phone.invoke(renderer, "shown");
            final Object city = Phone.slot(Phone.slot(view, 15), 3);
            final short[] counts = (short[]) Phone.slot(Phone.slot(Phone.slot(city, 2), 0), 5);
            final Object[] group = ((Object[][]) Phone.slot(Phone.slot(Phone.slot(city, 2), 0), 4))[0];
            // no income (the time step's counter 5), so that the money moves by the costs alone
            p.call("setCounter", 5, 0, city);
            Thread.sleep(100);
            final int funds = count(1, city);
            keys(-4, -2);
            until(() -> Phone.slot(view, 11) != null && count(0, Phone.slot(view, 11)) == 48
                    && count(1, Phone.slot(view, 11)) == 36);
            // the menu's second entry (type 1, cost 250) is chosen and placed under construction
            keys(-5, -2, -5);
            until(() -> Phone.slot(view, 10) != null);
            assertEquals(1, ((Number) Phone.field(Phone.slot(view, 10), "state")).intValue());
            keys(-5);
            until(() -> counts[0] == 1);
            final Object building = group[0];
            assertEquals(funds - 250, count(1, city));
            assertTrue((Integer) p.call("readCounter", 0, building) < 3);
            // its info panel (128) shows its cost; on its tile another building is refused
            keys(-5);
            until(() -> Phone.slot(view, 19) != null && Phone.slot(Phone.slot(view, 19), 33) != null);
            assertEquals("250", new String((byte[]) Phone.slot(Phone.slot(Phone.slot(view, 19), 33), 0), 0, 3));
            // the soft key closes it; fire opens it again, then closes it and opens the menu
            keys(-7, -5, -5, -5);
            until(() -> Phone.slot(view, 10) != null);
            int money = count(1, city);
            keys(-5);
            assertTrue(Phone.slot(view, 10) != null);
            assertEquals(money, count(1, city));
            assertEquals(1, counts[0]);
            keys(-7);
            assertTrue(Phone.waitFor(16000, () -> (Boolean) p.call("isWorking", building)));
            assertTrue(Phone.waitFor(16000, () -> (Integer) p.call("readCounter", 1, building) > 0));
            // moved two tiles right, then removed: no unit keeps it as its home, job or target
            keys(35, -4, -4, -5);
            until(() -> ((Number) Phone.field(building, "phase")).intValue() == 50 && Phone.slot(view, 10) == null);
            keys(42);
            until(() -> counts[0] == 0);
            Object people = Phone.slot(Phone.slot(city, 2), 1);
            Object[] units = (Object[]) Phone.slot(people, 1);
            for (int i = 0; i < count(7, people); i++) {
                for (String f : new String[] {"profile", "task", "target"}) {
                    assertTrue(Phone.field(units[i], f) != building);
                }
            }
            assertNull(Phone.field(renderer, "fault"));
        } finally {
            p.stop();
        }
    }
}
