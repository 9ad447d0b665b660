/*
 * Fills in what a device would report for the activity tests, which load both shadows through
 * @Config. The equalizer shadow reads a parameter id and an optional index from each request
 * buffer and returns a fixed reply for five ids, leaving any other id to Robolectric. The
 * visualizer shadow answers two static queries with constants.
 */
package hearingaid.app;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowVisualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Robolectric's Equalizer and Visualizer shadows with what a device reports and they leave out: an equalizer of 5
 * bands (-1500..1500 mB, 60 Hz..14 kHz) with 2 presets, and the visualizer's capture size range and rate.
 */
public class AudioEffectShadows {
    /**
     * Centre frequencies in millihertz, as the Equalizer API reports them, indexed by band: 60000
     * is 60 Hz and 14000000 is 14 kHz.
     */
    static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};

    @Implements(Equalizer.class)
    public static class EqualizerShadow extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Reads from a duplicate in native byte order so the caller's buffer keeps its own
            // position and order; the parameter id sits at offset 0.
            ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
            int param = p.getInt(0);
            // Band and preset queries carry their index in a second int; a request of only 4 bytes
            // reads as index 0.
            int arg = p.limit() >= 8 ? p.getInt(4) : 0;
            switch (param) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
                case Equalizer.PARAM_BAND_LEVEL:
                    return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
                case Equalizer.PARAM_CENTER_FREQ:
                    // A band index outside 0..4 throws ArrayIndexOutOfBoundsException.
                    return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(CENTER_FREQS[arg])));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 2)));
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // Preset 0 is named "Normal" and any other index "Rock", each ended by a NUL
                    // byte as a C string.
                    return Optional.of(ByteBuffer.wrap(((arg == 0 ? "Normal" : "Rock") + "\0").getBytes()));
                default:
                    return super.getDefaultParameter(parameter);
            }
        }
    }

    @Implements(Visualizer.class)
    public static class VisualizerShadow extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // With this range the activity tests expect waveform buffers of the upper bound, 1024
            // bytes.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // The rate is in millihertz, so 20000 is 20 captures a second.
            return 20000;
        }
    }
}
