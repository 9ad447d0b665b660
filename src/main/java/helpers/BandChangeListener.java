/*
 * Maps one band seek bar onto one equalizer band. The bar's progress is an offset from the band's
 * lowest level, so progress 0 gives minEQ.
 */
package helpers;

import android.widget.SeekBar;

import com.melnevio.soundmagnifier.MainActivity;

import timber.log.Timber;

/** One band bar: sets that equalizer band to minEQ + progress millibels. */
public class BandChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final MainActivity activity;
    private final short band;
    private final short minEQ;

    public BandChangeListener(MainActivity activity, short band, short minEQ) {
        this.activity = activity;
        this.band = band;
        this.minEQ = minEQ;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (activity.getEqualizer() == null) return;
        try {
            // For example, minEQ -1500 and progress 900 set -600 millibels; the sum is narrowed to
            // short, the type the equalizer call takes.
            activity.getEqualizer().setBandLevel(band, (short) (minEQ + progress));
        } catch (RuntimeException e) {
            // A failed set is logged and ignored, and the bar keeps its position.
            Timber.e(e);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
