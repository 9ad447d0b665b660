package helpers;

import android.widget.SeekBar;

import com.melnevio.soundmagnifier.MainActivity;

/** The balance bar (0..20, centre 10): lowers the right channel's volume below the centre, the left one above it. */
public class BalanceChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final MainActivity activity;

    public BalanceChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 5: left 1.0, right 0.5. Progress 15: left 0.5, right 1.0. At 10 both are 1.0.
        activity.setLeftVolume(Math.min(1f, (20 - progress) / 10f));
        activity.setRightVolume(Math.min(1f, progress / 10f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
