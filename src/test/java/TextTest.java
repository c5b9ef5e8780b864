import static org.junit.Assert.*;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;

/** Text: number texts, copies and joins, '%' templates and word wrap (kind-78 texts). */
public class TextTest {
    private Component root;

    @Before
    public void setUp() {
        CityEngine.currentNode = new Component(96);
        CityEngine.drawTarget = new Component(new int[] {176, 208, 0}, 181);
        root = new Component(37);
    }

    private static String str(Component text) {
        return CityEngine.toText(text);
    }

    private static Component text(String s) {
        return CityEngine.fromString(s);
    }

    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = CityEngine.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    @Test
    public void numberTextsAreFormattedByFormatInt() {
        assertEquals("-305", str(new Component(-305, 78)));
        assertEquals("0", str(new Component(0, 78)));
        // The digits end right before index 15, which holds the terminator.
        byte[] buffer = new byte[16];
        buffer[15] = 9;
        assertEquals(13, CityEngine.formatInt(buffer, 42));
        assertEquals('4', buffer[13]);
        assertEquals(0, buffer[15]);
    }

    @Test
    public void copiesAreIndependentAndCopyBytesToReplaces() {
        Component source = text("hello");
        Component copy = new Component(source, 78);
        assertEquals(source, copy);
        ((byte[]) source.slots[0])[0] = 'j';
        assertEquals("hello", str(copy));
        assertEquals("el", str(new Component(copy, 1, 2, 0)));
        // A byte[] text ends at its first zero byte.
        assertEquals("ab", str(new Component(new byte[] {'a', 'b', 0, 'c', 0})));
        Component target = text("something longer");
        assertSame(target, CityEngine.copyBytesTo(copy, target));
        assertEquals("hello", str(target));
    }

    @Test
    public void findChildAppendsInPlace() {
        Component head = text("ab");
        Component tail = text("cd");
        assertSame(head, CityEngine.findChild(tail, head));
        assertEquals("abcd", str(head));
        assertEquals("cd", str(tail));
        CityEngine.findChild(text(""), head);
        assertEquals("abcd", str(head));
    }

    @Test
    public void percentTemplates() throws Exception {
        // A timed cell: the whole percentage followed by '%'.
        assertEquals("75%", str((Component) call("newTimedCell", new Class<?>[] {int.class, int.class}, 3, 4)));

        // createLabel: the '%' (byte 37) of entry index is replaced by the level's entry 23 + 3 * level.
        Component table = new Component(207);
        Object[] entries = new Object[48];
        for (int i = 0; i < 48; i++) entries[i] = text("e" + i);
        entries[2] = text("City: % now");
        entries[3] = text("no mark");
        table.slots[4] = entries;
        Component source = new Component(74);
        source.slots[4] = table;
        Component world = new Component(215);
        Component city = new Component(46);
        world.slots[3] = city;
        root.slots[16] = world;
        Class<?>[] types = {int.class, Component.class};

        CityEngine.setCounter(2, 3, city); // level 2
        assertEquals("City: e29 now", str((Component) call("createLabel", types, 2, source)));
        CityEngine.setCounter(2, 0, city); // no level: entry 47
        assertEquals("City: e47 now", str((Component) call("createLabel", types, 2, source)));
        // Without a placeholder the text is kept as it is.
        assertEquals("no mark", str((Component) call("createLabel", types, 3, source)));
        assertEquals("City: % now", str((Component) entries[2]));
        // Only kind 74 holds the label texts.
        assertNull(call("createLabel", types, 2, new Component(207)));
    }

    /** A font whose characters are all 6 pixels wide, glyph height 10 and line spacing 2. */
    private static BitStream font() {
        BitStream font = new BitStream();
        font.data = new byte[256];
        java.util.Arrays.fill(font.data, (byte) 6);
        font.table = new BitStream();
        font.table.entries = new int[] {10};
        font.lineSpacing = 2;
        return font;
    }

    private static Component label(String s, int width) {
        Component label = new Component(22);
        label.slots[3] = font();
        label.slots[4] = text(s);
        CityEngine.setShortSlot(0, (short) width, label);
        CityEngine.setShortSlot(1, (short) 1, label);
        return label;
    }

    @Test
    public void wrapTextBreaksAtTheLastSpace() {
        Component label = label("aaa bbb ccc", 45);
        CityEngine.wrapText(label);
        assertArrayEquals(new short[] {0, 8, 11}, (short[]) label.slots[5]);
        assertArrayEquals(new short[] {42, 18}, (short[]) label.slots[6]);
        assertEquals(2, CityEngine.getShort(4, label));
        assertEquals(45, CityEngine.getShort(5, label));
        assertEquals(22, label.stage); // (2 - 1) * (10 + 2) + 10
    }

    @Test
    public void wrapTextBreakRules() {
        // 13 always ends a line.
        Component hard = label("ab\rcd", 100);
        CityEngine.wrapText(hard);
        assertArrayEquals(new short[] {0, 3, 5}, (short[]) hard.slots[5]);
        // No break character: the word is cut where it overflows.
        Component cut = label("abcdefghij", 45);
        CityEngine.wrapText(cut);
        assertArrayEquals(new short[] {0, 7, 10}, (short[]) cut.slots[5]);
        // A soft break (31) is used when the line has no space.
        Component soft = label("abcd\u001fefgh", 45);
        CityEngine.wrapText(soft);
        assertArrayEquals(new short[] {0, 5, 9}, (short[]) soft.slots[5]);
        assertArrayEquals(new short[] {24, 24}, (short[]) soft.slots[6]);
        // A zero line setting records one line and builds no line arrays.
        Component single = label("aaa bbb ccc", 45);
        CityEngine.setShortSlot(1, (short) 0, single);
        CityEngine.wrapText(single);
        assertEquals(1, CityEngine.getShort(4, single));
        assertNull(single.slots[5]);
    }
}
