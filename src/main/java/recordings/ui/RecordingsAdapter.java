/*
 * Builds one list row per recording name. A new item_recording row is inflated only when no
 * recycled row is given. The row gets the name and a duration that the activity reads from the
 * matching file in its recordings folder. The activity is taken from the parent list view's
 * context rather than from a field.
 */
package recordings.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.FreemiumRecordingsActivity;

import java.io.File;
import java.util.List;

/**
 * One row per recording name: its title and its duration. The list lives in the recordings screen,
 * reached through the list view's context.
 */
public class RecordingsAdapter extends ArrayAdapter<String> {

    public RecordingsAdapter(FreemiumRecordingsActivity.RecordingsLoader loader, Context context, int resource, List<String> recordings) {
        super(context, resource, recordings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This cast holds only while the list view was created with a FreemiumRecordingsActivity
        // as its context; any other context throws ClassCastException.
        FreemiumRecordingsActivity activity = (FreemiumRecordingsActivity) parent.getContext();
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_recording, parent, false);
        }
        TextView titleView = itemView.findViewById(R.id.titleView);
        titleView.setText(getItem(position));
        // The typeface is loaded from assets again on every call to getView.
        titleView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "bahnschrift.ttf"));
        ((TextView) itemView.findViewById(R.id.durationView)).setText(activity.readDuration(new File(activity.getRecordingsDir(), getItem(position))));
        return itemView;
    }
}
