import static org.junit.Assert.*;
import javax.microedition.media.Player;
import org.junit.Test;

/**
 * The city view's refresh plays its trend cue (updateDirectionIcon, queueSound,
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

            final Object before = Phone.slot(channel, 0);
            sound.getClass().getField("phase").setShort(sound, (short) 0);
            p.call("refreshTop", view);
            Thread.sleep(300);
            assertSame(before, Phone.slot(channel, 0));

            sound.getClass().getField("phase").setShort(sound, (short) 1);
            p.call("refreshTop", view);
            assertTrue(Phone.waitFor(2000, () -> Phone.slot(channel, 0) != before && started(channel)));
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
    // Played by the game: the splash plays its clip, the options' switch off (-84) stops it and no
    // turn of the city view plays its cue, on again (-83) the next turn's cue plays.
    @Test
    public void splashAndTurnsPlayAsTheSoundSwitchSays() throws Exception {
        final Phone p = Phone.start();
        try {
            Object root = p.call("currentRoot");
            final Object channel = Phone.field(Phone.slot(Phone.slot(root, 20), 0), "channel");
            assertTrue(Phone.waitFor(10000, () -> started(channel)));
            final Object splash = Phone.slot(channel, 0);
            p.call("sendCommand", -84, null);
            assertTrue(Phone.waitFor(1000, () -> ((Player) Phone.slot(splash, 2)).getState() < Player.STARTED));
            p.call("sendCommand", -98, null);
            Thread.sleep(6000);
            assertSame(splash, Phone.slot(channel, 0));
            p.call("sendCommand", -83, null);
            assertTrue(Phone.waitFor(10000, () -> Phone.slot(channel, 0) != splash && started(channel)));
            assertNull(Phone.field(p.get("context"), "fault"));
        } finally {
            p.stop();
        }
    }

    static boolean started(Object channel) throws Exception {
        Object clip = Phone.slot(channel, 0);
        return clip != null && Phone.slot(clip, 2) instanceof Player
                && ((Player) Phone.slot(clip, 2)).getState() == Player.STARTED;
    }
}
