package app.audio.support;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnevio.soundmagnifier.PremiumActivity;

import java.util.List;

/** The recordings list: one line per recording title. */
public class RecordingsListAdapter extends ArrayAdapter<String> {

    /**
     * The task argument is not kept; names is the list shown, so adding to it and notifying
     * refreshes the rows.
     */
    public RecordingsListAdapter(PremiumActivity.RecordingsLoadTask task, Context context, int resource, List<String> names) {
        // the resource argument is ignored: rows use a plain one-line layout
        super(context, android.R.layout.simple_list_item_1, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the text colour changes, to white, on new and reused rows alike.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.WHITE);
        return view;
    }
}
