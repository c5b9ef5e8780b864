import static org.junit.Assert.*;
import java.lang.reflect.Field;
import javax.microedition.rms.RecordStore;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The RecordStore under the phone: storeRecord, and the kind-66 record flushed with its crc32 on release. */
public class StoreTest {
    private static Phone p;

    @BeforeClass
    public static void start() throws Exception {
        p = Phone.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        p.stop();
    }

    private byte[] read(Object name) throws Exception {
        return (byte[]) p.call("storeRecord", name, null, -1, false);
    }

    private static void set(Object node, String field, Object value) throws Exception {
        Field f = node.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(node, value);
    }

    // A write replaces the store's record with the first length bytes (-1: all); a read returns
    // the newest record, and for a missing store returns the caller's array without creating it.
    @Test
    public void storeRecordKeepsOnlyTheNewestRecord() throws Exception {
        Object name = p.call("fromString", "store-a");
        byte[] none = {9};
        assertSame(none, p.call("storeRecord", name, none, -1, false));
        assertFalse(java.util.Arrays.asList(RecordStore.listRecordStores() == null ? new String[0]
                : RecordStore.listRecordStores()).contains("store-a"));
        p.call("storeRecord", name, new byte[] {1, 2, 3, 4}, 2, true);
        assertArrayEquals(new byte[] {1, 2}, read(name));
        p.call("storeRecord", name, new byte[] {5, 6, 7}, -1, true);
        assertArrayEquals(new byte[] {5, 6, 7}, read(name));
        RecordStore store = RecordStore.openRecordStore("store-a", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    // Released with its flag byte (low byte of stage) set, a kind-66 record gets int 1 zeroed and
    // the crc32 of the bytes after the 4-byte header up to int 2 written big-endian into the
    // header, and those int-2 bytes go to the store named in slot 3; slots 1 and 3 are dropped.
    // With the low byte clear nothing is written.
    @Test
    public void kind66RecordIsFlushedWithItsChecksum() throws Exception {
        byte[] flushed = region("store-b", 1);
        assertArrayEquals(new byte[] {(byte) 0xCB, (byte) 0xF4, 0x39, 0x26, '1', '2', '3', '4', '5', '6', '7', '8', '9'},
                flushed);
        assertNull(region("store-c", 256));
    }

    private byte[] region(String storeName, int stage) throws Exception {
        Object name = p.call("fromString", storeName);
        Object node = p.cls("Component").getConstructor(p.cls("Component"), byte.class, int.class, int.class)
                .newInstance(name, (byte) 1, 32, 0);
        assertEquals(66, ((Number) Phone.field(node, "kind")).intValue());
        byte[] bytes = new byte[16];
        System.arraycopy("123456789xyz".getBytes(), 0, bytes, 4, 12);
        Object[] slots = (Object[]) Phone.field(node, "slots");
        slots[1] = bytes;
        slots[3] = name;
        int[] ints = (int[]) slots[0];
        ints[1] = 77;
        ints[2] = 13;
        set(node, "stage", (short) stage);
        p.call("releasePlayer", node);
        assertNull(slots[1]);
        assertNull(slots[3]);
        byte[] none = {};
        byte[] stored = (byte[]) p.call("storeRecord", name, none, -1, false);
        if (stage == 1) {
            assertEquals(0, ints[1]);
        }
        return stored == none ? null : stored;
    }
}
