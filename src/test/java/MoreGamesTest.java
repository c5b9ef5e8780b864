import static org.junit.Assert.*;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Job 15: the "more games" mode read from the JAD (getMoreGamesMode). */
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
}
