import static org.junit.Assert.*;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import javax.microedition.media.Player;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: sound on/off, clips (fillMimeType), MMAPI playback (startPlayback) and stopping (stopAll). */
public class SoundTest {
    private static Phone p;

    @BeforeClass
    public static void start() throws Exception {
        p = Phone.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        p.stop();
    }

    // A clip read from a record buffer: format code, length, then the bytes.
    private Object clip(int code, byte[] bytes) throws Exception {
        Object reader = p.cls("Component").getConstructor(p.cls("Component"), byte.class, int.class, int.class)
                .newInstance(p.call("fromString", "snd"), (byte) 1, 32, 0);
        Object[] slots = (Object[]) Phone.field(reader, "slots");
        byte[] data = new byte[8 + bytes.length];
        data[3] = (byte) code;
        data[6] = (byte) (bytes.length >> 8);
        data[7] = (byte) bytes.length;
        System.arraycopy(bytes, 0, data, 8, bytes.length);
        slots[1] = data;
        ((int[]) slots[0])[1] = 0;
        Object bits = p.cls("BitStream").newInstance();
        p.call("fillMimeType", reader, bits);
        return Phone.field(bits, "entry");
    }

    private static byte[] midi() throws Exception {
        Sequence seq = new Sequence(Sequence.PPQ, 24);
        seq.createTrack().add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MidiSystem.write(seq, 0, out);
        return out.toByteArray();
    }

    // Code 1 makes a kind-166 clip typed "audio/midi" holding the bytes; startPlayback gives it a
    // realized MMAPI Player, which stopAll (the first entry of the sound node) stops again. Code 2
    // is "Undefined": the phone makes no player for it and startPlayback swallows the failure.
    @Test
    public void clipPlaysThroughMmapiAndStopAllStopsIt() throws Exception {
        byte[] bytes = midi();
        Object clip = clip(1, bytes);
        assertEquals(166, ((Number) Phone.field(clip, "kind")).intValue());
        assertEquals("audio/midi", Phone.slot(clip, 1));
        assertArrayEquals(bytes, (byte[]) Phone.slot(clip, 0));
        p.call("startPlayback", clip);
        Player player = (Player) Phone.slot(clip, 2);
        assertEquals(Player.REALIZED, player.getState());
        player.start();
        assertEquals(Player.STARTED, player.getState());
        Object sound = p.call("getSoundNode");
        Object entry = ((Object[]) Phone.slot(sound, 1))[0];
        Field target = entry.getClass().getField("target");
        target.set(entry, clip);
        try {
            p.call("stopAll", sound);
        } finally {
            target.set(entry, null);
        }
        assertEquals(Player.PREFETCHED, player.getState());
        player.close();

        Object undefined = clip(2, bytes);
        assertEquals("Undefined", Phone.slot(undefined, 1));
        p.call("startPlayback", undefined);
        assertNull(Phone.slot(undefined, 2));
    }

    // Sound is on when the sound node's flag (phase) is set; the kind-161 node asks through its
    // slot 0. While it is off, queueSound plays nothing and leaves the channel alone.
    @Test
    public void soundSwitchGatesQueueSound() throws Exception {
        Object sound = p.call("getSoundNode");
        Field phase = sound.getClass().getField("phase");
        short old = phase.getShort(sound);
        try {
            phase.setShort(sound, (short) 0);
            assertEquals(false, p.call("isSoundEnabled", sound));
            Object channel = p.cls("Component").getConstructor(int.class).newInstance(13);
            Object[] before = ((Object[]) Phone.field(channel, "slots")).clone();
            p.call("queueSound", (byte) 1, true, false, channel);
            assertArrayEquals(before, (Object[]) Phone.field(channel, "slots"));
            phase.setShort(sound, (short) 1);
            assertEquals(true, p.call("isSoundEnabled", sound));
        } finally {
            phase.setShort(sound, old);
        }
    }
}
