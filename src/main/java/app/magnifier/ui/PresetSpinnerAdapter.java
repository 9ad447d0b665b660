package app.magnifier.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** The equalizer preset names, in the screen's font, for the preset spinner. */
public class PresetSpinnerAdapter extends ArrayAdapter<String> {
    public final Activity activity;

    public PresetSpinnerAdapter(Context context, Activity activity, int resource, List<String> presets) {
        super(context, resource, presets);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(Typeface.createFromAsset(activity.getAssets(), "metropolis_bold.ttf"));
        view.setTextColor(0xFFFFFFFF);
        return view;
    }
}
