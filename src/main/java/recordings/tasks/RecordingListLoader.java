package recordings.tasks;

import hearingaid.app.PremiumRecordingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the .mp3 and .wav files of the recordings folder off the UI thread, then adds their names on
 * the UI thread to the list the screen's adapter wraps and refreshes the adapter.
 */
public class RecordingListLoader implements Runnable {

    private final PremiumRecordingsActivity activity;
    private final File directory;
    private final List<String> names;

    public RecordingListLoader(PremiumRecordingsActivity activity, File directory, List<String> names) {
        this.activity = activity;
        this.directory = directory;
        this.names = names;
    }

    @Override
    public void run() {
        final List<String> found = new ArrayList<String>();
        // listFiles gives null for a missing or unreadable folder; nothing is then added.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File item : files) {
                // The suffix match is case-sensitive, so .MP3 or .WAV files are left out.
                if (item.getName().endsWith(".mp3") || item.getName().endsWith(".wav")) {
                    found.add(item.getName());
                }
            }
        }
        // names is changed only on the UI thread, where the adapter reads it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appended to whatever the list already holds, not replacing it.
                names.addAll(found);
                activity.adapter.notifyDataSetChanged();
            }
        });
    }
}
