/*
 * Looks up the visualizerView once at construction. On each waveform capture it stores the buffer
 * on that view and requests a redraw; FFT captures are not used.
 */
package soundmagnifier.ui;

import android.app.Activity;
import android.media.audiofx.Visualizer;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.VisualizerView;

/**
 * Shows each captured waveform in the screen's VisualizerView.
 */
public class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener
{
	public final VisualizerView visualizerView;

	public VisualizerCaptureListener(Activity activity)
	{
		// The activity's content view must already be set, or this lookup returns null and the
		// first capture throws.
		visualizerView = activity.findViewById(R.id.visualizerView);
	}

	@Override
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate)
	{
		visualizerView.audioData = waveform;
		visualizerView.invalidate();
	}

	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate)
	{
	}
}
