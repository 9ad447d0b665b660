/*
 * Sets the music stream's volume to the bar's progress on every change, whether made by the user
 * or by code, with flags 0 so no system volume panel shows. The progress is used directly as the
 * volume index, so the bar's range must match the stream's.
 */
package app.magnifier.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

/** The volume bar sets the music stream's volume. */
public class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final Activity activity;

    public VolumeSeekBarListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
