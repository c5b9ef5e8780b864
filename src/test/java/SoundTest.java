import static org.junit.Assert.*;
import javax.microedition.media.Player;
import org.junit.Test;

/**
 * Job 12: the city view's refresh plays its trend cue (updateDirectionIcon, queueSound,
 * processContext, assignPlayer) from the clip that the pack loader read (fillMimeType) through an
 * MMAPI player (startPlayback), only while sound is on; pause and quit stop it (stopAll).
 */
public class SoundTest {
    @Test
    public void viewRefreshPlaysItsCueOnlyWithSoundOnAndPauseStopsIt() throws Exception {
        final Phone p = Phone.start();
        try {
            final Object renderer = p.get("context");
            Object root = p.call("currentRoot");
            Object entry = Phone.slot(Phone.slot(root, 20), 0);
            final Object channel = Phone.field(entry, "channel");
            Object sound = p.call("getSoundNode");
            assertTrue(Phone.waitFor(10000, () -> StartTest.kind(Phone.invoke(renderer, "shown")) == 205));
            p.call("sendCommand", -98, null);
            assertTrue(Phone.waitFor(5000, () -> StartTest.kind(Phone.invoke(renderer, "shown")) == 244
                    && (Boolean) p.call("isReady", Phone.invoke(renderer, "shown"))));
            Thread.sleep(300);
            Object view = Phone.invoke(renderer, "shown");

            sound.getClass().getField("phase").setShort(sound, (short) 0);
            p.call("refreshTop", view);
            Thread.sleep(300);
            assertNull(Phone.slot(channel, 0));

            sound.getClass().getField("phase").setShort(sound, (short) 1);
            p.call("refreshTop", view);
            assertTrue(Phone.waitFor(2000, () -> Phone.slot(channel, 0) != null
                    && (Short) Phone.field(channel, "state") == 1));
            Object clip = Phone.slot(channel, 0);
            assertEquals(166, StartTest.kind(clip));
            assertEquals("audio/midi", Phone.slot(clip, 1));
            Player player = (Player) Phone.slot(clip, 2);
            assertEquals(Player.STARTED, player.getState());

            // as pause (queueEvent type 2) and quit (exit) do
            p.call("stopAll", sound);
            assertTrue(player.getState() < Player.STARTED);
            assertNull(Phone.field(renderer, "fault"));
        } finally {
            p.stop();
        }
    }
}
