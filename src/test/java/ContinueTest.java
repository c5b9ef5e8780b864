import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * Saving and continuing by the keys: the menu's play entry (-112) starts a new game while no city is
 * saved; quitting saves it (exit), and the next start (its stores given the saved records, as the
 * phone keeps them; Headless keeps them in memory for one start only) offers the -17 dialog, whose
 * first key continues the saved city (buildSubNode from record 2).
 */
public class ContinueTest {
    static int kind(Object node) throws Exception {
        return node == null ? -1 : ((Number) Phone.field(node, "kind")).intValue();
    }

    static Object play(final Phone p, int shows, int key) throws Exception {
        final Object r = p.get("context");
        assertTrue(Phone.waitFor(15000, () -> kind(Phone.invoke(r, "shown")) == 205
                && Phone.slot(Phone.invoke(r, "shown"), 7) != null
                && Phone.slot(Phone.slot(p.get("currentNode"), 1), 6) == Phone.invoke(r, "shown")));
        p.key(key);
        assertTrue("fault: " + Phone.field(r, "fault"), Phone.waitFor(3000, () -> kind(Phone.invoke(r, "shown")) == shows));
        return r;
    }

    // Quits, and starts again with the stores given the records the quit saved (openRecords reads
    // them anew).
    static Phone restart(Phone p) throws Exception {
        p.stop();
        String[] names = RecordStore.listRecordStores();
        byte[][] saved = new byte[names.length][];
        for (int i = 0; i < names.length; i++) {
            RecordStore s = RecordStore.openRecordStore(names[i], false);
            saved[i] = s.getRecord(s.getNextRecordID() - 1);
            s.closeRecordStore();
        }
        p = Phone.start();
        for (int i = 0; i < names.length; i++) {
            p.call("storeRecord", p.call("fromString", names[i]), saved[i], -1, true);
        }
        p.call("openRecords", Phone.slot(p.get("currentNode"), 1));
        return p;
    }

    static Object city(Phone p) throws Exception {
        return Phone.slot(Phone.slot(Phone.slot(p.get("currentNode"), 1), 16), 3);
    }

    // The continued city's first home (row 0 of the society's building groups), or null.
    static Object home(Phone p) throws Exception {
        Object groups = Phone.slot(Phone.slot(city(p), 2), 0);
        return ((short[]) Phone.slot(groups, 5))[0] > 0 ? ((Object[][]) Phone.slot(groups, 4))[0][0] : null;
    }

    static Phone continued(Phone p) throws Exception {
        p = restart(p);
        final Object r = play(p, 127, -5);
        p.key(-6);
        assertTrue(Phone.waitFor(3000, () -> kind(Phone.invoke(r, "shown")) == 244));
        return p;
    }

    // A home placed by the keys (city menu, its first entry, at the cursor's first tile) comes back
    // on continue as the society's building (kind 170) on its tile, and once more after the
    // continued city is saved again.
    @Test
    public void savedCityContinuesAfterRestart() throws Exception {
        Phone p = Phone.start();
        play(p, 244, -5);
        p.call("setCounter", 3, 4321, city(p));
        for (int k : new int[] {-5, -5, -5}) { p.key(k); Thread.sleep(300); }
        final Phone first = p;
        assertTrue(Phone.waitFor(3000, () -> home(first) != null));
        p = continued(p);
        try {
            assertEquals(4321, p.call("getCounter", 3, city(p)));
            Thread.sleep(1000);
            p = continued(p);
            Object home = home(p);
            assertEquals(170, kind(home));
            assertEquals(47, ((Number) Phone.field(home, "phase")).intValue());
            assertEquals(35, ((Number) Phone.field(home, "stage")).intValue());
            assertEquals(0, ((Number) Phone.field(home, "state")).intValue());
            assertNull(Phone.field(p.get("context"), "fault"));
        } finally {
            p.stop();
        }
    }
}
