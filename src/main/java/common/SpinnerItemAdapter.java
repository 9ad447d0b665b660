/*
 * Wraps the platform's simple spinner item layout so that both the closed spinner and its
 * drop-down rows use one typeface, loaded from the bundled font asset when the adapter is built.
 */
package common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner entries (equalizer presets, microphones) in the screen's font.
 */
public class SpinnerItemAdapter extends ArrayAdapter<String> {
    public final Typeface typeface;

    // kind: 0 the preset spinner, 1 the microphone spinner; both look the same.
    public SpinnerItemAdapter(Context context, ActivityCallback callback, List<String> items, int kind) {
        super(context, android.R.layout.simple_spinner_item, items);
        // Loaded once per adapter and reused for every row, instead of read from the assets on
        // each view request.
        typeface = Typeface.createFromAsset(context.getAssets(), "bahnschrift.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(typeface);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down builds its own row views, so the typeface has to be set here as well as in
        // getView.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(typeface);
        return view;
    }
}
