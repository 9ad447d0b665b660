/*
 * Receives each waveform buffer from a Visualizer, hands it to the activity's visualizerView and
 * asks that view to redraw; FFT captures are ignored.
 */
package helpers;

import android.media.audiofx.Visualizer;

import com.melnevio.soundmagnifier.MainActivity;

/** Hands each captured waveform to the screen's VisualizerView. */
public class WaveformCaptureListener implements Visualizer.OnDataCaptureListener {
    private final MainActivity activity;

    public WaveformCaptureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        activity.visualizerView.audioData = waveform;
        // invalidate only requests a redraw, and the new buffer is already in place when it is
        // called.
        activity.visualizerView.invalidate();
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }
}
