/*
 * Rebinds the main screen's audio effects to the session id carried by ACTION_AUDIO_SESSION, and
 * acts only when which is 3. It replaces any earlier Visualizer, sending waveform captures to
 * VisualizerCaptureListener. It also replaces any earlier Equalizer, refills the preset spinner
 * and reapplies presetIndex; a failure clears only that effect's field. While the screen is
 * recording, a RecordTimer is posted on the main looper to run one second later.
 */
package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.MainActivity;

import soundmagnifier.ui.VisualizerCaptureListener;

/**
 * Main screen receivers; the int picks the body. 3: ACTION_AUDIO_SESSION from the service. The
 * waveform view and an equalizer are attached to the new session, the spinner gets the
 * equalizer's presets after "OFF" and the chosen preset is applied, and a recording that was asked
 * for before listening starts its timer.
 */
public class AudioSessionReceiver extends BroadcastReceiver {
    public final int which;
    public final MainActivity activity;

    public AudioSessionReceiver(int which, MainActivity activity) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (which != 3 || !"ACTION_AUDIO_SESSION".equals(intent.getAction())) {
            return;
        }
        MainActivity a = activity;
        int audioSessionId = intent.getIntExtra("audioSessionId", 0);
        try {
            if (a.visualizer != null) {
                a.visualizer.release();
            }
            a.visualizer = new Visualizer(audioSessionId);
            // setCaptureSize is allowed only while the visualizer is disabled, so it is switched
            // off here and back on after configuring.
            a.visualizer.setEnabled(false);
            a.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Captures arrive at half the maximum rate; the two booleans ask for waveform data and
            // no FFT.
            a.visualizer.setDataCaptureListener(new VisualizerCaptureListener(a), Visualizer.getMaxCaptureRate() / 2, true, false);
            a.visualizer.setEnabled(true);
            a.visualizerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            a.visualizer = null;
            a.visualizerView.setVisibility(View.GONE);
        }
        try {
            if (a.equalizer != null) {
                a.equalizer.release();
            }
            a.equalizer = new Equalizer(0, audioSessionId);
            a.presetAdapter.clear();
            // OFF takes spinner position 0, so equalizer preset p sits at position p + 1, and
            // presetIndex counts in spinner positions.
            a.presetAdapter.add("OFF");
            for (short i = 0; i < a.equalizer.getNumberOfPresets(); i++) {
                a.presetAdapter.add(a.equalizer.getPresetName(i));
            }
            // Example: a stored presetIndex of 7 on a device with 5 presets (6 entries) falls back
            // to 0, OFF; presetIndex 3 would apply equalizer preset 2.
            if (a.presetIndex >= a.presetAdapter.getCount()) {
                a.presetIndex = 0;
            }
            if (a.presetIndex > 0) {
                a.equalizer.usePreset((short) (a.presetIndex - 1));
            }
            // With OFF chosen, the equalizer stays disabled even when the equalizer switch is on.
            a.equalizer.setEnabled(a.presetIndex > 0 && ((SwitchCompat) a.findViewById(R.id.switch_equalizer)).isChecked());
        } catch (Exception e) {
            a.equalizer = null;
        }
        if (a.isRecording) {
            a.handler = new Handler(Looper.getMainLooper());
            a.handler.postDelayed(a.recordRunnable = new RecordTimer(a), 1000);
        }
    }
}
