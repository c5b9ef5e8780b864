import static org.junit.Assert.*;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** The "more games" mode read from the JAD (getMoreGamesMode). */
public class MoreGamesTest {
    private static int mode(String impl, String uri) throws Exception {
        Map<String, String> jad = new HashMap<String, String>();
        if (impl != null) {
            jad.put("MoreGames-Impl", impl);
        }
        if (uri != null) {
            jad.put("MoreGames-WAP-URI", uri);
        }
        Phone p = Phone.start(jad);
        try {
            return ((Integer) p.call("getMoreGamesMode", p.midlet)).intValue();
        } finally {
            p.stop();
        }
    }

    // Case is ignored: static 1, wap with a URI 2, wapstatic with a URI 3 and without one 1; wap
    // with a blank URI, an unknown value or no property at all give 0.
    @Test
    public void modeFollowsTheJadProperties() throws Exception {
        assertEquals(1, mode("Static", null));
        assertEquals(2, mode("wap", "http://games.example/more"));
        assertEquals(3, mode("WapStatic", "http://games.example/more"));
        assertEquals(1, mode("wapstatic", null));
        assertEquals(0, mode("wap", "  "));
        assertEquals(0, mode("web", "http://games.example/more"));
        assertEquals(0, mode(null, null));
    }

    // The menu's more-games entry (tag -18, pack 107): hidden at the end of the list without
    // MoreGames-Impl (removeObject); with a WAP address, up from the first entry selects it and
    // fire quits the game to open the address (exit: openOnExit, exitUrl).
    @Test
    public void menuEntryOpensTheAddress() throws Exception {
        assertEquals(0, ((Number) Phone.field(moreGames(null), "phase")).intValue());
        Map<String, String> jad = new HashMap<String, String>();
        jad.put("MoreGames-Impl", "wap");
        jad.put("MoreGames-WAP-URI", "http://games.example/more");
        Object entry = moreGames(jad);
        assertEquals(1, ((Number) Phone.field(entry, "phase")).intValue());
    }

    private static Object moreGames(Map<String, String> jad) throws Exception {
        final Phone p = jad == null ? Phone.start() : Phone.start(jad);
        try {
            final Object r = p.get("context");
            assertTrue(Phone.waitFor(15000, () -> StartTest.kind(Phone.invoke(r, "shown")) == 205
                    && Phone.slot(Phone.invoke(r, "shown"), 7) != null));
            Object list = Phone.slot(Phone.invoke(r, "shown"), 7);
            Object[] entries = (Object[]) Phone.slot(list, 6);
            Object last = entries[entries.length - 1];
            assertEquals(-18, ((short[]) Phone.slot(last, 0))[8]);
            if (jad != null) {
                p.key(-1);
                p.key(-5);
                assertTrue(Phone.waitFor(3000, () -> Boolean.TRUE.equals(Phone.field(p.midlet, "exiting"))));
                assertTrue((Boolean) Phone.field(p.midlet, "openOnExit"));
                assertEquals("http://games.example/more", Phone.field(p.midlet, "exitUrl"));
            }
            return last;
        } finally {
            p.stop();
        }
    }
}
