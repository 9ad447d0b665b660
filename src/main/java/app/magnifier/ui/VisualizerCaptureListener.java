package app.magnifier.ui;

import android.app.Activity;
import android.media.audiofx.Visualizer;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.VisualizerView;

/** Hands each captured waveform to the screen's visualizer view, which redraws it. */
public class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {
    public final Activity activity;

    public VisualizerCaptureListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        VisualizerView view = activity.findViewById(R.id.visualizerView);
        view.audioData = waveform;
        view.invalidate();
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }
}
