package common;

import android.widget.SeekBar;

import hearingaid.app.MainActivity;

/**
 * The balance bar (0..10, 5 the middle): the side it moves away from is turned down, both stay
 * full in the middle. The volumes go to the service when listening starts.
 */
public class BalanceSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    public BalanceSeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int half = seekBar.getMax() / 2;
        // With max 10, progress 5 gives 1 and 1. Progress 8 gives left (10-8)/5 = 0.4 and right 1.
        activity.leftVolume = Math.min(1f, (seekBar.getMax() - progress) / (float) half);
        activity.rightVolume = Math.min(1f, progress / (float) half);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
