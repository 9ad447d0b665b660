/*
 * Feeds a list of strings to a spinner, showing each closed-spinner row in a typeface loaded from
 * the app's assets and in white text.
 */
package helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnevio.soundmagnifier.MainActivity;

import java.util.List;

/** A spinner's entries, shown in the screen's font in white on its dark background. */
public class PresetAdapter extends ArrayAdapter<String> {
    private final Typeface typeface;

    public PresetAdapter(Context context, MainActivity activity, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        // The typeface is built once here and shared by every row, so getView never reloads the
        // asset.
        typeface = Typeface.createFromAsset(activity.getAssets(), "bahnschrift.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the selected-item view is restyled; getDropDownView is not overridden, so the open
        // list keeps the default look.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(typeface);
        view.setTextColor(Color.WHITE);
        return view;
    }
}
