package common;

import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.MainActivity;

/**
 * The boost bar: its first maxVolume steps set the music stream volume; the steps above give the
 * extra gain (loudnessGain) on top of the full volume. The percentage shows how far the bar is.
 */
public class BoostSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final SeekBar seekBar;

    public BoostSeekBarListener(MainActivity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // With maxVolume 15 and a bar max of 30, progress 20 sets volume 15 and loudnessGain 5,
        // and the label shows 20*100/30 = 66%. Progress 10 sets volume 10 and gain 0.
        int volume = Math.min(progress, activity.maxVolume);
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        activity.loudnessGain = progress - volume;
        ((TextView) activity.findViewById(R.id.textview_boost_percentage))
                .setText(progress * 100 / seekBar.getMax() + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
