/*
 * Lists the full version's features in the purchase panel with the platform's one-line rows,
 * restyled on each bind with white text and the bundled Inter semibold font.
 */
package app.magnifier.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The full version's features, one line each, in the purchase panel. */
public class FeatureListAdapter extends ArrayAdapter<String> {

    public FeatureListAdapter(Context context, ArrayList<String> features) {
        super(context, android.R.layout.simple_list_item_1, features);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The font is loaded from assets on every bind; if inter_semibold.ttf is missing,
        // createFromAsset throws.
        view.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "inter_semibold.ttf"));
        view.setTextColor(Color.WHITE);
        return view;
    }
}
