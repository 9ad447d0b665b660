/*
 * Shows saved settings in the platform's one-line rows; ArrayAdapter fills each row from the
 * item's toString, which for SavedSetting is its name.
 */
package app.audio.support;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** The saved settings list: one line per setting name. */
public class SettingsListAdapter extends ArrayAdapter<SavedSetting> {

    public SettingsListAdapter(Context context, List<SavedSetting> settings) {
        super(context, android.R.layout.simple_list_item_1, settings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Set on every bind, so both new and recycled rows show white text.
        view.setTextColor(Color.WHITE);
        return view;
    }
}
