package recordings.ui;

import android.view.View;
import android.widget.AdapterView;

import hearingaid.app.FreemiumRecordingsActivity;

/** A tap on a row plays that recording in the screen's player panel. */
public class RecordingItemClickListener implements AdapterView.OnItemClickListener {

    public RecordingItemClickListener(FreemiumRecordingsActivity.RecordingsLoader loader) {
    }

    /**
     * The list's context must be a FreemiumRecordingsActivity; the row's item is the recording
     * name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((FreemiumRecordingsActivity) parent.getContext()).playRecording(parent.getItemAtPosition(position).toString());
    }
}
