/*
 * Exercises AudioService under Robolectric by creating it and calling onStartCommand with action
 * intents. Microphone bytes come from a ShadowAudioRecord source, and whatever the service's own
 * AudioTrack plays is collected in played through a shadow listener. Recordings are checked in the
 * Downloads/Sound Magnifier folder once the background WAV conversion has finished. tearDown
 * removes the listener and the microphone source so they do not leak into later tests.
 */
package hearingaid.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the bytes written to the watched service's AudioTrack; the listener appends and the
     * test reads, both under the lock on this stream.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /** The service under test: only its own track counts (capture threads of earlier tests may still run). */
    private volatile AudioService listening;
    /**
     * Runs on whichever thread writes to a track, so it filters by track identity and holds the
     * lock while it appends.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener player = (track, data, format) -> {
        synchronized (played) {
            if (listening != null && track == listening.audioTrack) {
                played.write(data, 0, data.length);
            }
        }
    };

    /** Robolectric's AudioTrack shadow, also keeping the volume of each side. */
    @Implements(AudioTrack.class)
    public static class StereoVolumeShadow extends ShadowAudioTrack {
        /**
         * Both start at 1, so a track whose balance is never set reads as full volume on both
         * sides.
         */
        float left = 1, right = 1;

        @Implementation
        protected int setStereoVolume(float leftVolume, float rightVolume) {
            left = leftVolume;
            right = rightVolume;
            return AudioTrack.SUCCESS;
        }
    }

    @After
    public void tearDown() {
        // Without these steps a later test would still receive track data and microphone bytes
        // from this one.
        ShadowAudioTrack.removeAudioDataListener(player);
        ShadowAudioRecord.clearSource();
    }

    /**
     * Creates the service through Robolectric's controller and sends a single command; isRecording
     * is the only extra set.
     */
    private AudioService start(String action, boolean recording) {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        command(service, action, recording);
        return service;
    }

    private static void command(AudioService service, String action, boolean recording) {
        // Every command uses flags 0 and start id 1.
        service.onStartCommand(new Intent(action).putExtra("isRecording", recording), 0, 1);
    }

    private static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Sound Magnifier");
    }

    /** Waits for the WAV conversion thread: the .pcm file is gone once the .wav is written. */
    private static File savedRecording() throws InterruptedException {
        // Polls every 10 ms for up to 500 rounds, about 5 s, until no .pcm is left. Exactly one
        // file must then remain, so a leftover PCM or a second recording fails the assert.
        BooleanSupplier done = () -> folder().list((d, n) -> n.endsWith(".pcm")).length == 0;
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        // The name must be REC_ followed by digit groups of 2, 2, 4 and 6, with a .wav extension.
        assertTrue(files[0].getName(), files[0].getName().matches("REC_\\d{2}_\\d{2}_\\d{4}_\\d{6}\\.wav"));
        return files[0];
    }

    @Test
    public void playsTheMicrophoneRecordsAWavAndStops() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone hears bytes of 0x11, a buffer every few milliseconds
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(buffer, offset, offset + size, (byte) 0x11);
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener(player);

        AudioService service = start("ACTION_START_LISTENING", true);
        // Set only after the start, so bytes played before it are dropped; the wait below needs
        // only 4096 of them.
        listening = service;
        // Waits up to about 5 s for at least 4096 played bytes.
        for (int i = 0; i < 500 && played.size() < 4096; i++) {
            Thread.sleep(10);
        }
        // Locked so the listener cannot append while the bytes are copied.
        synchronized (played) {
            byte[] sound = played.toByteArray();
            assertTrue(sound.length >= 4096);
            assertTrue(sound[0] == 0x11 && sound[sound.length - 1] == 0x11);
        }
        Intent session = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("ACTION_AUDIO_SESSION", session.getAction());
        assertEquals(service.audioTrack.getAudioSessionId(), session.getIntExtra("audioSessionId", -1));

        // Stops only the recording; listening goes on until ACTION_STOP_LISTENING below.
        command(service, "ACTION_STOP_RECORDING", false);
        byte[] wav = Files.readAllBytes(savedRecording().toPath());
        assertTrue(wav.length > 44);
        assertEquals("RIFF", new String(wav, 0, 4));
        // After the 44-byte header every byte must be 0x11, the microphone's bytes unchanged.
        byte[] pcm = Arrays.copyOfRange(wav, 44, wav.length);
        byte[] heard = new byte[pcm.length];
        Arrays.fill(heard, (byte) 0x11);
        assertArrayEquals(heard, pcm);

        command(service, "ACTION_STOP_LISTENING", false);
        assertFalse(service.isListening);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, service.recorder.getRecordingState());
        // isStoppedBySelf shows that the service called stopSelf on the stop.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void wavHeaderDescribesMono16BitPcmAtTheSampleRate() throws Exception {
        // No microphone permission is granted here, so the test writes the PCM stream itself.
        AudioService service = start("ACTION_START_RECORDING", false);
        // what the capture loop appends while recording: three 16-bit samples
        service.fileOutputStream.write(new byte[]{1, 2, 3, 4, 5, 6});
        command(service, "ACTION_STOP_RECORDING", false);

        byte[] bytes = Files.readAllBytes(savedRecording().toPath());
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Header values for 6 data bytes: RIFF size 36 + 6 = 42, byte rate 44100 × 1 channel × 2
        // bytes = 88200, block align 1 × 2 = 2, data size 6.
        assertEquals(44 + 6, bytes.length);
        assertEquals("RIFF", new String(bytes, 0, 4));
        assertEquals(36 + 6, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8));
        assertEquals(16, wav.getInt(16));
        assertEquals(1, wav.getShort(20)); // PCM
        assertEquals(1, wav.getShort(22)); // mono
        assertEquals(44100, wav.getInt(24));
        assertEquals(88200, wav.getInt(28)); // bytes a second
        assertEquals(2, wav.getShort(32)); // bytes a frame
        assertEquals(16, wav.getShort(34)); // bits a sample
        assertEquals("data", new String(bytes, 36, 4));
        assertEquals(6, wav.getInt(40));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, Arrays.copyOfRange(bytes, 44, 50));
    }

    @Test
    public void aRecordingStartedRightAfterSavingIsKeptAndTheSavedOneConverted() throws Exception {
        AudioService service = start("ACTION_START_RECORDING", false);
        File first = service.pcmFile;
        // 16 << 20 is 16777216 zero bytes, a file large enough that converting it takes noticeable
        // time.
        service.fileOutputStream.write(new byte[16 << 20]);
        // Sleeps to 10 ms past the next whole second so the second recording gets a different
        // timestamped name. For example, at 400 ms into a second it sleeps 610 ms.
        Thread.sleep(1010 - System.currentTimeMillis() % 1000); // the next recording's name is a second on
        command(service, "ACTION_STOP_RECORDING", false);
        command(service, "ACTION_START_RECORDING", false);
        File second = service.pcmFile;
        // Ends as soon as either PCM file is gone, after about 5 s at most.
        for (int i = 0; i < 500 && first.exists() && second.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(first.exists());
        assertTrue(second.exists());
        // The WAV must hold the 44-byte header plus all 16777216 bytes.
        assertEquals(44 + (16 << 20), new File(folder(), first.getName().replace(".pcm", ".wav")).length());
    }

    @Test
    public void aRecordingThatCannotBeWrittenOutKeepsItsPcm() throws Exception {
        AudioService service = start("ACTION_START_RECORDING", false);
        service.fileOutputStream.write(new byte[]{1, 2, 3, 4});
        File pcm = service.pcmFile;
        // A directory at the WAV path makes writing the WAV fail.
        assertTrue(new File(folder(), service.fileName + ".wav").mkdir()); // a folder stands where the WAV goes
        command(service, "ACTION_STOP_RECORDING", false);
        // Waits up to about 1 s; afterwards the PCM must still hold its four bytes.
        for (int i = 0; i < 100 && pcm.exists(); i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(pcm.toPath()));
    }

    @Test
    public void listeningAgainOrStoppingReleasesTheRecorderAndTrack() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioService service = start("ACTION_START_LISTENING", false);
        AudioRecord recorder = service.recorder;
        AudioTrack track = service.audioTrack;
        // A second start releases the earlier recorder and track, which Robolectric reports as
        // STATE_UNINITIALIZED.
        command(service, "ACTION_START_LISTENING", false);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        command(service, "ACTION_STOP_LISTENING", false);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, service.recorder.getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, service.audioTrack.getState());
    }

    @Test
    @Config(shadows = StereoVolumeShadow.class)
    public void listeningAppliesTheBalanceAndTheExtraGainOfTheMainScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // leftVolume 0.25 and rightVolume 1 must reach setStereoVolume, and a loudnessGain of 20
        // must become a target gain of 2000, that is 20 × 100.
        service.onStartCommand(new Intent("ACTION_START_LISTENING")
                .putExtra("leftVolume", 0.25f).putExtra("rightVolume", 1f).putExtra("loudnessGain", 20), 0, 1);

        StereoVolumeShadow track = Shadow.extract(service.audioTrack);
        assertEquals(0.25f, track.left, 0);
        assertEquals(1f, track.right, 0);
        assertTrue(service.loudnessEnhancer.getEnabled());
        assertEquals(2000f, service.loudnessEnhancer.getTargetGain(), 0);
        // The enhancer must sit on the track's own audio session.
        assertEquals(service.audioTrack.getAudioSessionId(), ((ShadowAudioEffect) Shadow.extract(service.loudnessEnhancer)).getAudioSession());
        command(service, "ACTION_STOP_LISTENING", false);
        // Stopping drops the enhancer reference.
        assertNull(service.loudnessEnhancer);

        // Without volume or gain extras both sides stay at 1 and no enhancer is made.
        AudioService plain = start("ACTION_START_LISTENING", false);
        track = Shadow.extract(plain.audioTrack);
        assertEquals(1f, track.left, 0);
        assertEquals(1f, track.right, 0);
        assertNull(plain.loudnessEnhancer);
        command(plain, "ACTION_STOP_LISTENING", false);
    }
}
