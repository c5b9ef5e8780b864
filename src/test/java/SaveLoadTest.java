/*
 * Checks that a city save record, laid out byte by byte here, is read by buildSnapshot into a
 * kind-10 city with matching fields, and that snapshot writes the same bytes back; a second test
 * checks crc32 against the standard check value. setUp rebuilds the shared static nodes before
 * each test, and read reaches buildSnapshot by reflection, passing a kind-192 buffer whose slot 1
 * holds the record.
 */
import static org.junit.Assert.*;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;

/** The city's save record, writeRecord into a kind-192 buffer and back through buildSnapshot. */
public class SaveLoadTest {
    private Component root;

    @Before
    public void setUp() {
        CityEngine.currentNode = new Component(96);
        CityEngine.drawTarget = new Component(new int[] {176, 208, 0}, 181);
        root = new Component(37);
        // These flags are static and shared by every test, so each run starts with all five
        // cleared.
        CityEngine.updatingCity = CityEngine.updatingModeRecord = CityEngine.updatingGroups = CityEngine.updatingPopulation = CityEngine.updatingMarkers = false;
    }

    private Component read(byte[] record) throws Exception {
        Component buffer = new Component(192);
        buffer.slots[1] = record;
        Method m = CityEngine.class.getDeclaredMethod("buildSnapshot", Component.class, Component.class, Component.class);
        m.setAccessible(true);
        Component city = (Component) m.invoke(null, buffer, root, new Component(0, new Component(58), false));
        // Counter 2 is where the reader stopped, so a field in cityRecord that is too long or too
        // short moves it off the record's length.
        assertEquals("the reader stops where the record ends", record.length, CityEngine.getCounter(2, buffer));
        return city;
    }

    // A city record as writeRecord lays it out: the kind-10 header, then 36, 194, 53, 237, 60 (94, 125), 81.
    private static byte[] cityRecord() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Counter 1 takes 123456 and counter 3 takes -5000; the last of the three bytes, 9,
        // becomes the city's mode.
        out.writeInt(123456); out.write(7); out.writeInt(-5000); out.write(new byte[] {1, 20, 9});
        // The fifth entry's short, 100 + 4 = 104, is what the test finds at index 4 of slot 1's
        // int array.
        for (int i = 0; i < 5; i++) { out.writeShort(100 + i); out.write(i + 1); out.write(-2); }
        out.writeShort(300); out.write(new byte[] {4, 1, 2});
        out.write(2); out.write(new byte[] {1, 2, 3, 4, 5, 6}); out.write(new byte[38 * 3]);
        // The -700 here becomes counter 4 of the kind-14 effect under slot 5.
        out.write(1); out.write(3); out.writeShort(-700); out.writeShort(25); out.write(new byte[] {2, 5, 6, 30, 11});
        out.write(new byte[] {8, 2, 2, 1, 1, 1});
        out.writeShort(1); out.write(new byte[] {1, 8, 3, 5, 6, 2}); out.writeShort(0); out.writeShort(0);
        // Zero blocks fill fixed-length tables, and their sizes have to match what the reader
        // consumes or the end-of-record check fails.
        out.write(new byte[199 * 6]);
        out.writeShort(0); out.writeShort(40); out.writeShort(50); out.write(new byte[14]); out.write(new byte[] {3, 4});
        out.write(new byte[] {1, 2, 7, 8, 9, 1, 1, 1, 0, 5, 39});
        for (int i = 0; i < 39; i++) out.write(i);
        out.write(new byte[] {1, 1, 3, 12, 4, 2});
        for (int i = 0; i < 35; i++) out.write(40 + i);
        out.write(new byte[] {1, 33});
        return bytes.toByteArray();
    }

    @Test
    public void cityRecordReadsBackAndWritesTheSameBytes() throws Exception {
        byte[] record = cityRecord();
        Component city = read(record);
        assertEquals(10, city.kind);
        assertEquals(123456, CityEngine.getCounter(1, city));
        assertEquals(-5000, CityEngine.getCounter(3, city));
        assertEquals(9, city.mode);
        assertEquals(104, ((int[]) ((Component) city.slots[1]).slots[5])[4]);
        assertEquals(2, CityEngine.getCounter(0, (Component) city.slots[8]));
        Component effect = (Component) ((Component) city.slots[5]).slots[2];
        assertEquals(14, effect.kind);
        assertEquals(-700, CityEngine.getCounter(4, effect));
        Component society = (Component) city.slots[2];
        assertEquals(1, ((short[]) ((Component) society.slots[0]).slots[5])[0]);
        assertEquals(125, ((Component) society.slots[1]).kind);

        Component out = CityEngine.snapshot(city);
        // Counter 2 gives the written length; only that prefix is copied for the comparison, as
        // the buffer's array may be longer.
        int length = CityEngine.getCounter(2, out);
        byte[] written = new byte[length];
        System.arraycopy((byte[]) out.slots[1], 0, written, 0, length);
        assertArrayEquals(record, written);
    }

    @Test
    public void crc32IsTheStandardChecksumOverTheRange() {
        byte[] data = "xx123456789".getBytes();
        // 0xCBF43926 is the CRC-32 check value of "123456789"; start 2 and length 9 skip the "xx"
        // prefix, and an empty range gives 0.
        assertEquals(0xCBF43926L, CityEngine.crc32(data, 2, 9));
        assertEquals(0L, CityEngine.crc32(data, 0, 0));
    }
}
