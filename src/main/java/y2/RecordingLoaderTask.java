package y2;

import android.view.View;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.RecordingsActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Reads the recordings directory into the screen's list, newest first, and shows the empty
 * view when there is nothing to list.
 */
public class RecordingLoaderTask {
    public final RecordingsActivity activity;

    // The int is the caller's list kind; the recordings screen passes 1.
    public RecordingLoaderTask(RecordingsActivity activity, int kind) {
        this.activity = activity;
    }

    public void execute() {
        // listFiles gives null for a missing or unreadable directory; the list then stays empty.
        File[] files = activity.getRecordingsDir().listFiles();
        // Cleared in place, because the adapter holds this same list object.
        activity.recordings.clear();
        if (files != null) {
            // Newest first, by last-modified time.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                // Subdirectories are left out.
                if (file.isFile()) {
                    activity.recordings.add(new Recording(file.getName()));
                }
            }
        }
        // The adapter is made and bound once; later loads only tell it to rebind.
        if (activity.adapter == null) {
            activity.adapter = new RecordingsAdapter(activity, activity.recordings);
            activity.recyclerView.setAdapter(activity.adapter);
        } else {
            activity.adapter.refresh();
        }
        // The empty view is shown exactly when no file was listed.
        activity.findViewById(R.id.emptyview_recordings)
                .setVisibility(activity.recordings.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
