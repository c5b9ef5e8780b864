import static org.junit.Assert.*;

import java.util.Locale;
import org.junit.Test;

/**
 * With a phone language the game does not know, the first start shows the language
 * list (238); down and fire set the second language and lead on through the timed screens to the
 * menu; quitting saves the settings (record 0: the language, the sound switch), which the next
 * start's reader (loadState 193, as startApp runs it on the saved records) takes back, so the
 * language is handled and no list is made (createPrototype -3).
 */
public class LanguageTest {
    @Test
    public void unknownLanguageIsPickedAndKept() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("xx"));
        try {
            Phone p = Phone.start();
            final Object r = p.get("context");
            assertTrue(Phone.waitFor(8000, () -> ContinueTest.kind(Phone.invoke(r, "shown")) == 238
                    && Phone.slot(Phone.slot(Phone.invoke(r, "shown"), 13), 8) != null));
            p.key(-2);
            p.key(-5);
            assertTrue("fault: " + Phone.field(r, "fault"), Phone.waitFor(10000, () -> ContinueTest.kind(Phone.invoke(r, "shown")) == 205));
            Object root = Phone.slot(p.get("currentNode"), 1);
            assertEquals((short) 3, Phone.field(Phone.slot(root, 19), "phase"));
            p.call("setFlag", false, p.call("fetchNode", root));
            p = ContinueTest.restart(p);
            try {
                root = Phone.slot(p.get("currentNode"), 1);
                p.call("loadState", p.call("childAt", 0, Phone.slot(Phone.slot(root, 10), 1)), p.call("fetchNode", root));
                assertEquals((short) 3, Phone.field(Phone.slot(root, 19), "phase"));
                assertEquals(false, p.call("hasFlagSet", Phone.slot(root, 20)));
                assertNull(p.call("createPrototype", -3, root));
                assertNull(Phone.field(p.get("context"), "fault"));
            } finally {
                p.stop();
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
