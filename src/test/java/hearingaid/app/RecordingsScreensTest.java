/*
 * Runs the same user scenarios against both the freemium and premium recordings screens. The
 * scenarios are listing with durations, playing, pausing and seeking, sharing through a content
 * URI, renaming, deleting one or all files, and releasing players when switching recordings or
 * leaving. Each test loops over SCREENS, empties the folder first and creates files with
 * recording, which registers a length with both the media player and metadata retriever shadows.
 * Because the list may fill in after the screen is created, tests wait with waitFor, which sleeps
 * and advances the main looper until a condition holds. Context menu actions go through menu, and
 * dialog buttons through press.
 */
package hearingaid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melnevio.soundmagnifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Both recordings screens as a user drives them, over files put in the folder they list. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsScreensTest {

    /**
     * Every test runs once per entry, in this order, so both screens must pass the same
     * assertions; where a message is given, it is the screen's simple name.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] SCREENS = new Class[]{FreemiumRecordingsActivity.class, PremiumRecordingsActivity.class};

    /**
     * Every MediaPlayer created during a test, in creation order, so the last entry is the player
     * made by the most recent tap.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private File dir;

    @Before
    public void setUp() throws Exception {
        FileProviderRoots.forget();
        // The folder both screens list.
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Sound Magnifier");
        // as on a device, public Downloads sits in the external storage folder, where the shares' FileProvider looks
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        // Collects each new player so tests can inspect players that the screens create
        // internally.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Creates an empty file, or reuses an existing one, and registers millis as its length with
     * both shadows, so the length matches whichever shadow the screen reads.
     */
    private File recording(String name, int millis) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return file;
    }

    /**
     * Polls up to 500 times, each round sleeping 10 ms of real time and advancing the main looper
     * 10 ms, about 5 seconds in all. The real sleep gives other threads time to finish, and the
     * looper advance runs what they post back. The last assert fails the test if done never
     * becomes true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.list_recordings);
    }

    private Activity open(Class<? extends Activity> screen, int rows) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Waits until the adapter exists and holds exactly the given number of rows, so later
        // lookups see the finished list.
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == rows);
        return activity;
    }

    /** The row as the list shows it: "title duration". */
    private static String row(Activity activity, int position) {
        // Builds a fresh row with no view to recycle, so it reflects the adapter's current data.
        View view = list(activity).getAdapter().getView(position, null, list(activity));
        return ((TextView) view.findViewById(R.id.titleView)).getText() + " " + ((TextView) view.findViewById(R.id.durationView)).getText();
    }

    private static int position(Activity activity, String name) {
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            // Adapter items are the file names, compared exactly.
            if (name.equals(list(activity).getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void tap(Activity activity, String name) {
        int position = position(activity, name);
        // performItemClick with a null view still reaches the list's item click listener with this
        // position and id.
        list(activity).performItemClick(null, position, position);
    }

    /** Long-presses the row of name and picks the context menu item with that id. */
    private static void menu(Activity activity, String name, int itemId) throws InterruptedException {
        ListView list = list(activity);
        // Lets pending layout run, so the row exists as a child of the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // ListView children are only the visible rows, so the adapter position is offset by the
        // first visible position.
        View row = list.getChildAt(position(activity, name) - list.getFirstVisiblePosition());
        assertTrue(list.showContextMenuForChild(row));
        // The context menu appears as a platform AlertDialog whose list items are the MenuItems.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                // Runs the work the chosen action posts, such as showing a dialog, before the
                // caller looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static AlertDialog dialog() {
        // Cast to the AndroidX AlertDialog type that the rename and delete confirmations are
        // expected to be.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs posted work, so the button's effect, such as a file change or a dismissed dialog,
        // is visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clear(File dir) {
        // A missing folder lists as null and is skipped; only entries directly inside the folder
        // are deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Test
    public void listsTheSavedRecordingsWithTheirDurations() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            recording("REC_1.mp3", 65_000);
            recording("REC_2.wav", 3_725_000);
            // A text file is present too, yet the list is expected to show 2 rows, so it is left
            // out.
            new File(dir, "notes.txt").createNewFile();
            Activity activity = open(screen, 2);
            // 65000 ms is 65 s, shown as 1:05; 3725000 ms is 1 h 2 min 5 s, shown as 1:2:05 with
            // the minutes unpadded.
            assertEquals(screen.getSimpleName(), "REC_1.mp3 1:05", row(activity, position(activity, "REC_1.mp3")));
            assertEquals(screen.getSimpleName(), "REC_2.wav 1:2:05", row(activity, position(activity, "REC_2.wav")));
        }
    }

    @Test
    public void playsPausesAndSeeksTheTappedRecording() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            recording("REC_1.mp3", 65_000);
            Activity activity = open(screen, 1);
            tap(activity, "REC_1.mp3");
            MediaPlayer player = players.get(players.size() - 1);
            // Tapping a row opens the player panel and starts playback at once.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_player).getVisibility());
            assertEquals("REC_1.mp3", ((TextView) activity.findViewById(R.id.recordingTitleView)).getText().toString());
            assertEquals("1:05", ((TextView) activity.findViewById(R.id.totalDurationView)).getText().toString());
            assertTrue(player.isPlaying());

            // The play button toggles: the first click pauses and the second resumes.
            activity.findViewById(R.id.playImageButton).performClick();
            assertFalse(player.isPlaying());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            activity.findViewById(R.id.playImageButton).performClick();
            assertTrue(player.isPlaying());

            SeekBar seekBar = activity.findViewById(R.id.seekbarProgress);
            assertEquals(65_000, seekBar.getMax());
            // Seeking to 30000 and ending the touch, followed by 1050 ms of clock time, puts
            // playback near 31050 ms, which the elapsed label shows padded as 00:31.
            seekBar.setProgress(30_000);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_050));
            assertEquals("00:31", ((TextView) activity.findViewById(R.id.currentDurationView)).getText().toString());
        }
    }

    /** What the receiving app gets: a content URI it is granted to read, naming the recording's file. */
    private static String shared(Activity activity, Intent send) {
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Queries the shared URI the way a receiving app would, and the try block closes the
        // cursor afterwards.
        try (Cursor stream = activity.getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(stream.moveToFirst());
            return stream.getString(stream.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
    }

    @Test
    public void sharesTheRecordingFromTheMenu() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            File file = recording("REC_1.mp3", 65_000);
            Activity activity = open(screen, 1);
            // Share from the context menu launches a chooser that wraps an ACTION_SEND intent.
            menu(activity, "REC_1.mp3", R.id.share);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(file.getName(), shared(activity, send));

            tap(activity, "REC_1.mp3");
            // Sharing from the player panel pauses playback and shares the same file.
            activity.findViewById(R.id.shareImageButton).performClick();
            assertFalse(players.get(players.size() - 1).isPlaying());
            send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(file.getName(), shared(activity, send));
        }
    }

    @Test
    public void renamesTheRecordingToTheTypedNameKeepingItsTypeButNotOverAnother() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            recording("REC_1.wav", 65_000);
            recording("REC_2.wav", 5_000);
            Activity activity = open(screen, 2);
            // Renaming REC_1.wav to REC_2 would give REC_2.wav, which already exists, so the file
            // keeps its name.
            menu(activity, "REC_1.wav", R.id.rename);
            ((EditText) dialog().findViewById(R.id.titleInput)).setText("REC_2");
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertTrue(screen.getSimpleName(), new File(dir, "REC_1.wav").exists());

            menu(activity, "REC_1.wav", R.id.rename);
            ((EditText) dialog().findViewById(R.id.titleInput)).setText("Kitchen talk");
            // A free name gets the old extension appended, giving Kitchen talk.wav.
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertFalse(new File(dir, "REC_1.wav").exists());
            assertTrue(new File(dir, "Kitchen talk.wav").exists());
            // The list refreshes to the new name; the two items are joined so the check does not
            // depend on their order.
            waitFor(() -> list(activity).getAdapter().getCount() == 2
                    && (list(activity).getAdapter().getItem(0) + "|" + list(activity).getAdapter().getItem(1)).contains("Kitchen talk.wav"));
        }
    }

    @Test
    public void deletesTheRecordingOnlyWhenConfirmed() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            recording("REC_1.mp3", 65_000);
            recording("REC_2.mp3", 5_000);
            Activity activity = open(screen, 2);
            menu(activity, "REC_1.mp3", R.id.delete);
            // Negative dismisses the confirmation and leaves the file.
            press(dialog(), DialogInterface.BUTTON_NEGATIVE);
            assertTrue(new File(dir, "REC_1.mp3").exists());

            menu(activity, "REC_1.mp3", R.id.delete);
            // Positive deletes only the chosen file and shows the success toast, and the list then
            // holds REC_2.mp3 alone.
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertFalse(new File(dir, "REC_1.mp3").exists());
            assertTrue(new File(dir, "REC_2.mp3").exists());
            assertEquals("Recording deleted successfully.", ShadowToast.getTextOfLatestToast());
            waitFor(() -> list(activity).getAdapter().getCount() == 1 && "REC_2.mp3".equals(list(activity).getAdapter().getItem(0)));
        }
    }

    @Test
    public void deletesAllRecordingsOnlyWhenConfirmed() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            recording("REC_1.mp3", 65_000);
            recording("REC_2.wav", 5_000);
            Activity activity = open(screen, 2);
            // Delete all is offered on any row's menu; negative closes the dialog and leaves both
            // files.
            menu(activity, "REC_2.wav", R.id.delete_all);
            press(dialog(), DialogInterface.BUTTON_NEGATIVE);
            assertFalse(dialog().isShowing());
            assertEquals(2, dir.list().length);

            menu(activity, "REC_2.wav", R.id.delete_all);
            // Positive empties the folder, and the list then drops to no rows.
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, dir.list().length);
            waitFor(() -> list(activity).getAdapter().getCount() == 0);
        }
    }

    private static Handler progressHandler(Activity activity) {
        // Each screen has its own progressHandler field, so the right class is chosen by type.
        return activity instanceof PremiumRecordingsActivity ? ((PremiumRecordingsActivity) activity).progressHandler : ((FreemiumRecordingsActivity) activity).progressHandler;
    }

    @Test
    public void theNextRecordingAndLeavingEndTheLastPlayerAndItsProgressUpdates() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            recording("REC_1.mp3", 65_000);
            recording("REC_2.mp3", 5_000);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            Activity activity = controller.get();
            waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 2);
            tap(activity, "REC_1.mp3");
            MediaPlayer first = players.get(players.size() - 1);
            Handler firstHandler = progressHandler(activity);
            // The first recording is paused before the second tap.
            activity.findViewById(R.id.playImageButton).performClick();
            tap(activity, "REC_2.mp3");
            // Tapping another recording releases the first player, so its shadow is in END, and
            // leaves no pending what-0 messages on its handler. A Runnable given to Handler.post
            // is a message with what 0, so hasMessages(0) finds those too.
            assertEquals(screen.getSimpleName(), ShadowMediaPlayer.State.END, shadowOf(first).getState());
            assertFalse(screen.getSimpleName(), firstHandler.hasMessages(0));

            // Taking the screen through pause, stop and destroy releases the last player and
            // clears its pending progress updates.
            controller.pause().stop().destroy();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
            assertFalse(screen.getSimpleName(), progressHandler(activity).hasMessages(0));
        }
    }

    @Test
    public void backStopsPlaybackAndLeaves() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            recording("REC_1.mp3", 65_000);
            Activity activity = open(screen, 1);
            tap(activity, "REC_1.mp3");
            MediaPlayer player = players.get(players.size() - 1);
            // Back is sent as a down and an up key event, the pair a real key press produces.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(player.isPlaying());
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void firstLaunchCreatesTheFolderAndListsNothing() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            // delete succeeds here because clear emptied the folder; opening the screen must
            // create the folder again and list 0 rows.
            dir.delete();
            open(screen, 0);
            assertTrue(dir.isDirectory());
        }
    }

    @Test
    public void unreadableRecordingShowsNoDurationAndNoPlayer() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            dir.mkdirs();
            File file = new File(dir, "REC_3.mp3");
            file.createNewFile();
            // The player shadow throws IOException for this path, and no duration metadata is
            // registered.
            ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException("unreadable"));
            Activity activity = open(screen, 1);
            // The row shows the name followed by an empty duration, and tapping it opens no panel.
            assertEquals("REC_3.mp3 ", row(activity, 0));
            tap(activity, "REC_3.mp3");
            assertEquals(View.GONE, activity.findViewById(R.id.layout_player).getVisibility());
        }
    }

    @Test
    public void blankNewNameRenamesNothing() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            recording("REC_1.mp3", 65_000);
            Activity activity = open(screen, 1);
            menu(activity, "REC_1.mp3", R.id.rename);
            ((EditText) dialog().findViewById(R.id.titleInput)).setText("   ");
            // A name of only spaces counts as blank, so the folder still holds just REC_1.mp3.
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals("REC_1.mp3", String.join(",", dir.list()));
        }
    }

    @Test
    public void playerPanelClosesAtTheEndAndItsDeleteButtonDeletesAtOnce() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            recording("REC_1.mp3", 5_000);
            Activity activity = open(screen, 1);
            tap(activity, "REC_1.mp3");
            // 5100 ms of clock time runs past the 5000 ms length, and the panel closes when
            // playback completes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_100));
            assertEquals(View.GONE, activity.findViewById(R.id.layout_player).getVisibility());

            tap(activity, "REC_1.mp3");
            // The panel's delete button removes the file with no confirmation dialog and closes
            // the panel.
            activity.findViewById(R.id.deleteImageButton).performClick();
            assertFalse(new File(dir, "REC_1.mp3").exists());
            assertEquals(View.GONE, activity.findViewById(R.id.layout_player).getVisibility());
            waitFor(() -> list(activity).getAdapter().getCount() == 0);
        }
    }

    @Test
    public void elapsedTimeShowsPaddedHoursPastAnHour() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            clear(dir);
            recording("REC_1.mp3", 3_725_000);
            Activity activity = open(screen, 1);
            tap(activity, "REC_1.mp3");
            SeekBar seekBar = activity.findViewById(R.id.seekbarProgress);
            // Seeks to 3605000 ms, which is 1 h 0 min 5 s. The extra 100 ms of clock time stays
            // within the same second, so the elapsed label shows 01:00:05 with padded hours,
            // unlike the list's 1:2:05 style.
            seekBar.setProgress(3_605_000);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(screen.getSimpleName(), "01:00:05", ((TextView) activity.findViewById(R.id.currentDurationView)).getText().toString());
        }
    }
}
