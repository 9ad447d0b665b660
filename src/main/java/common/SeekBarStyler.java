package common;

import android.widget.SeekBar;

/**
 * Draws the track whole under the thumb (no gap around it), so the custom progress drawables read
 * as one bar.
 */
public class SeekBarStyler {
    public static void apply(SeekBar seekBar) {
        // Without this the platform leaves a gap in the track around the thumb.
        seekBar.setSplitTrack(false);
    }
}
