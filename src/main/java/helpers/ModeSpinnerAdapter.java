package helpers;

import android.content.Context;

import com.melnevio.soundmagnifier.MainActivity;

import java.util.List;

/** The mode spinner's entries, shown like the presets. */
public class ModeSpinnerAdapter extends PresetAdapter {
    /**
     * Adds nothing to PresetAdapter: same font and white text.
     */
    public ModeSpinnerAdapter(Context context, MainActivity activity, List<String> items) {
        super(context, activity, items);
    }
}
