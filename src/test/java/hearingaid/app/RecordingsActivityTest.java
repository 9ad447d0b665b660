/*
 * Checks the recordings list screen against real files placed in the Downloads/Sound Magnifier
 * folder. It covers their order, the empty state, tap-to-play, leaving while playing, and the
 * select, delete and cancel menu flow. Each file is created empty with a chosen modified time and
 * registered with ShadowMediaPlayer as 5000 ms of media, so tapping it can prepare and play. Rows
 * are read after forcing a layout of the RecyclerView, and menu item visibility is read after
 * idling the main looper so the options menu is rebuilt first.
 */
package hearingaid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.melnevio.soundmagnifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordingsActivityTest {

    private File recordingsDir() {
        // Uses Robolectric's public Downloads folder; mkdirs just returns false when the folder
        // already exists.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Sound Magnifier");
        dir.mkdirs();
        return dir;
    }

    private File saved(String name, long modified) throws Exception {
        File file = new File(recordingsDir(), name);
        file.createNewFile();
        // The modified time sets the newest-first order, and the 5000 ms duration is the value the
        // player's seek bar max is checked against.
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        return file;
    }

    private View row(RecordingsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A RecyclerView binds no rows until it is measured and laid out, so it gets a fixed 480
        // by 800 size first; without this, the view holder lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean shown(RecordingsActivity activity, int item) {
        // Runs posted work first, so a menu invalidated by the last action is rebuilt before its
        // item is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu().findItem(item).isVisible();
    }

    @Test
    public void listsTheSavedFilesNewestFirst() throws Exception {
        // Times 1000000 and 2000000 put newer.mp3 at row 0.
        saved("older.mp3", 1000000L);
        saved("newer.mp3", 2000000L);
        RecordingsActivity activity = Robolectric.buildActivity(RecordingsActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.emptyview_recordings).getVisibility());
        assertEquals("newer.mp3", ((TextView) row(activity, 0).findViewById(R.id.textview_recording_name)).getText().toString());
        assertEquals("older.mp3", ((TextView) row(activity, 1).findViewById(R.id.textview_recording_name)).getText().toString());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyViewAndNoSelectItem() {
        ActivityController<RecordingsActivity> controller = Robolectric.buildActivity(RecordingsActivity.class).setup();
        RecordingsActivity activity = controller.get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyview_recordings).getVisibility());
        // With no files there is nothing to select, so the select item is hidden.
        assertFalse(shown(activity, R.id.select));
    }

    @Test
    public void tapPlaysInThePlayerAndUpStopsIt() throws Exception {
        saved("talk.mp3", 1000000L);
        RecordingsActivity activity = Robolectric.buildActivity(RecordingsActivity.class).setup().get();

        row(activity, 0).performClick();

        // Reads the activity's mediaPlayer field, which holds the player started by the tap.
        MediaPlayer player = activity.mediaPlayer;
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(new File(recordingsDir(), "talk.mp3").getAbsolutePath()).toString(), shadowOf(player).getDataSource().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_player).getVisibility());
        // The seek bar max equals the 5000 ms registered in saved.
        assertEquals(5000, ((android.widget.SeekBar) activity.findViewById(R.id.seekbarProgress)).getMax());

        // The up arrow is enabled; choosing home stops playback, hides the player panel and
        // finishes the activity.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertFalse(player.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_player).getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backStopsPlaybackAndLeaves() throws Exception {
        saved("talk.mp3", 1000000L);
        RecordingsActivity activity = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        row(activity, 0).performClick();

        // Back while playing also stops the player and finishes the activity.
        activity.onBackPressed();

        assertFalse(activity.mediaPlayer.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectThenDeleteRemovesOnlyTheMarkedFiles() throws Exception {
        File keep = saved("keep.mp3", 1000000L);
        File gone = saved("gone.mp3", 2000000L);
        RecordingsActivity activity = Robolectric.buildActivity(RecordingsActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.select);
        // In select mode the delete item stays hidden until a row is marked.
        assertFalse(shown(activity, R.id.delete));
        // Row 0 is gone.mp3, the newer file; tapping it in select mode marks it and creates no
        // player.
        row(activity, 0).performClick();
        assertTrue(shown(activity, R.id.delete));
        assertTrue(shown(activity, R.id.cancel));
        assertEquals(null, activity.mediaPlayer);

        // Only the marked file is removed from disk and from the list, and the menu shows select
        // again.
        shadowOf(activity).clickMenuItem(R.id.delete);

        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals(1, activity.recordings.size());
        assertTrue(shown(activity, R.id.select));
    }

    @Test
    public void cancelClearsTheMarksSoNothingIsDeleted() throws Exception {
        File file = saved("one.mp3", 1000000L);
        RecordingsActivity activity = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.select);
        row(activity, 0).performClick();

        // Cancel, then select again, shows the row unmarked and delete hidden, and the file stays
        // on disk.
        shadowOf(activity).clickMenuItem(R.id.cancel);
        shadowOf(activity).clickMenuItem(R.id.select);

        assertFalse(activity.recordings.get(0).selected);
        assertFalse(shown(activity, R.id.delete));
        assertTrue(file.exists());
    }
}
