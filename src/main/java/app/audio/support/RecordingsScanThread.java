package app.audio.support;

import com.melnevio.soundmagnifier.PremiumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the recordings folder's .mp3 files by title (the name without .mp3) and, on the screen's thread, adds
 * them to the given list and refreshes the recordings list.
 */
public class RecordingsScanThread extends Thread {
    public final PremiumActivity activity;
    public final File dir;
    public final List<String> names;

    public RecordingsScanThread(PremiumActivity activity, File dir, ArrayList<String> names) {
        this.activity = activity;
        this.dir = dir;
        this.names = names;
    }

    @Override
    public void run() {
        final ArrayList<String> found = new ArrayList<>();
        // listFiles gives null for a missing or unreadable folder, which yields no titles.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".mp3")) {
                    // Drops the four characters of ".mp3": "song.mp3" becomes "song".
                    found.add(file.getName().substring(0, file.getName().length() - 4));
                }
            }
        }
        // The shared list is changed only on the UI thread, where the adapter reads it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Titles are appended, not replaced, so a rescan into the same list must clear it
                // first.
                names.addAll(found);
                if (activity.recordingsAdapter != null) {
                    activity.recordingsAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
