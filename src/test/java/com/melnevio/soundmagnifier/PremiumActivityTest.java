/*
 * Robolectric tests of the premium screen: live listening, volume, equalizer, loudness switch and
 * tabs, the recorder with its list of recordings, and stored sound settings. Each test calls
 * start, which creates a HearMax folder on external storage, may seed it with three-byte .mp3
 * files, builds the activity and waits in settle for its background work. AsyncTasks are made to
 * run on the thread that executes them, so scans and file work finish without a separate worker.
 * Dialogs are answered through the latest shown AlertDialog, and context-menu actions are sent
 * with menu items that carry a list position. tearDown drives the controller that start sets, so
 * every test must call start first.
 */
package com.melnevio.soundmagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.skyfishjy.library.RippleBackground;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import hearingaid.app.FileProviderRoots;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import app.audio.support.SavedSetting;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    /**
     * Folder the screen scans for recordings and records into; the tests seed and inspect it
     * directly on disk.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "HearMax");
    private ActivityController<PremiumActivity> controller;
    private PremiumActivity activity;

    @Before
    public void runTasksInPlace() throws Exception {
        // Each AsyncTask body runs inline, so its work is done by the time the call that started
        // it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FileProviderRoots.forget();
    }

    @After
    public void tearDown() {
        // Takes the screen through its shutdown callbacks so the next test starts with a fresh
        // activity.
        controller.pause().stop().destroy();
    }

    /**
     * Seeds the folder with one file per name, then creates, starts and resumes the screen and
     * waits for it to list the folder.
     */
    private void start(String... recordings) throws Exception {
        dir.mkdirs();
        for (String name : recordings) {
            write(new File(dir, name + ".mp3"));
        }
        controller = Robolectric.buildActivity(PremiumActivity.class).setup();
        activity = controller.get();
        settle();
    }

    private static void write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes, the size the share test later reads back through the content URI.
            out.write(new byte[]{1, 2, 3});
        }
    }

    /** Lets the screen's background scans and threads finish and their results reach the screen. */
    private void settle() throws InterruptedException {
        // About 300 ms in all: work on other threads gets time to finish, and each idle then runs
        // whatever that work posted to the main looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(activity.getMainLooper()).idle();
        }
    }

    /** Robolectric's equalizer reports no band level range or levels until they are set: set them, build the bands. */
    private void equalizerBands() {
        // A range of -1500 to 1500 gives each bar a maximum of 3000 with level 0 at progress 1500,
        // as the first test asserts.
        activity.equalizer.setParameter(new int[]{1}, new short[]{-1500, 1500});
        for (short i = 0; i < activity.equalizer.getNumberOfBands(); i++) {
            activity.equalizer.setBandLevel(i, (short) 0);
        }
        // Built after every band has level 0, so each bar starts at its midpoint.
        activity.buildEqualizerBands();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicking the positive button and then settling lets any file work or list reload the dialog
     * starts reach the screen.
     */
    private void confirm(AlertDialog dialog) throws InterruptedException {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private MenuItem menuItem(int id, int position) {
        // The screen finds the row through getMenuInfo, so this item reports the given position as
        // both position and id, with no target view.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void listenVolumeEqualizerPresetsBandsBassBoostAndTabs() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        // Counts reads and reports a full buffer each time, so a count above zero shows the
        // listening thread is pulling audio.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                reads.incrementAndGet();
                return sizeInShorts;
            }
        });
        try {
            start();
            activity.findViewById(R.id.button_mode).performClick();
            assertTrue(activity.listening);
            assertTrue(((RippleBackground) activity.findViewById(R.id.content)).isRippleAnimationRunning());
            // Polls for up to two seconds, 200 rounds of 10 ms, since the reads happen on another
            // thread.
            for (int i = 0; i < 200 && reads.get() == 0; i++) {
                Thread.sleep(10);
            }
            assertTrue(reads.get() > 0);
            activity.findViewById(R.id.button_mode).performClick();
            assertFalse(activity.listening);
            assertEquals(activity.getString(R.string.text_not_streaming),
                    ((TextView) activity.findViewById(R.id.text_prompt)).getText().toString());
        } finally {
            // Cleared in finally so a failing assertion cannot leave this source in place for
            // later tests.
            ShadowAudioRecord.clearSource();
        }

        ((SeekBar) activity.findViewById(R.id.seekbar_volume)).setProgress(4);
        assertEquals(4, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.findViewById(R.id.switch_equalizer).performClick();
        assertTrue(activity.equalizer.getEnabled());
        Spinner presets = activity.findViewById(R.id.spinner_preset);
        ((ArrayAdapter<String>) presets.getAdapter()).addAll("Normal", "Rock", "Pop");
        presets.setSelection(2);
        // A spinner reports its selection through a posted call, so the looper is idled before the
        // preset is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, activity.presetPosition);
        assertEquals(2, activity.equalizer.getCurrentPreset());

        equalizerBands();
        SeekBar band = activity.findViewById(1);
        assertEquals(3000, band.getMax());
        assertEquals(1500, band.getProgress());
        // Progress 1800 less the 1500 midpoint gives band level 300.
        band.setProgress(1800);
        assertEquals(300, activity.equalizer.getBandLevel((short) 1));

        Switch bassBoost = activity.findViewById(R.id.switch_bass_boost);
        // The bass boost switch drives the loudness enhancer: one click enables it and a second
        // disables it.
        bassBoost.performClick();
        assertTrue(activity.loudnessEnhancer.getEnabled());
        bassBoost.performClick();
        assertFalse(activity.loudnessEnhancer.getEnabled());

        BottomNavigationView navigation = activity.findViewById(R.id.navBar);
        // Each tab shows its own layout and hides the one shown before.
        navigation.setSelectedItemId(R.id.recorder);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_recorder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_options).getVisibility());
        navigation.setSelectedItemId(R.id.settings);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_settings).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_recorder).getVisibility());
    }

    @Test
    public void recordThenSaveUnderATitle() throws Exception {
        start();
        ImageButton record = activity.findViewById(R.id.recorder_button_record);
        record.performClick();
        settle();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(activity.recorder).getState());
        // A new recording is written to audio.mp3 in the folder until it is saved under a title.
        assertEquals(new File(dir, "audio.mp3").getAbsolutePath(), shadowOf(activity.recorder).getOutputPath());
        assertEquals(R.mipmap.ic_stop, shadowOf(record.getDrawable()).getCreatedFromResId());
        // Advancing the main looper's clock by 2.5 s lets the timer tick; the shown time then
        // reads three seconds.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        assertEquals("00:00:03", ((TextView) activity.findViewById(R.id.text_time)).getText().toString());

        // The shadow recorder writes no file, so one is made here for the save step to rename.
        write(new File(dir, "audio.mp3"));  // what the microphone recorded
        record.performClick();
        // Stopping resets the clock and the icon, then asks for a title in a dialog.
        assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.text_time)).getText().toString());
        assertEquals(R.mipmap.ic_record, shadowOf(record.getDrawable()).getCreatedFromResId());
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edit_title)).setText("Lecture");
        confirm(dialog);
        // Saving renames audio.mp3 to the title and lists it by name without the extension.
        assertTrue(new File(dir, "Lecture.mp3").exists());
        assertFalse(new File(dir, "audio.mp3").exists());
        assertEquals(1, list(R.id.list_recordings).getCount());
        assertEquals("Lecture", list(R.id.list_recordings).getItemAtPosition(0));
    }

    @Test
    public void recordingsListPlaysSharesRenamesDeletesAndDeletesAll() throws Exception {
        start("alpha", "beta", "gamma");
        ListView recordings = list(R.id.list_recordings);
        assertEquals(3, recordings.getCount());
        // The row is found through recordingNames rather than by assuming an order of the three
        // names.
        int alpha = activity.recordingNames.indexOf("alpha");

        String alphaPath = new File(dir, "alpha.mp3").getAbsolutePath();
        // A duration of 1000 ms and no prepare delay let the shadow player accept the file, so
        // tapping the row starts playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(alphaPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        recordings.performItemClick(null, alpha, alpha);
        assertTrue(activity.player.isPlaying());

        activity.onContextItemSelected(menuItem(R.id.share, alpha));
        // Sharing starts a chooser that carries the send intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // a content URI the receiving app is granted to read, naming the recording's file
        try (Cursor shared = activity.getContentResolver().query(share.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("alpha.mp3", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The read grant lets the app that receives the share open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // the device's media store (a content provider the test stands in) takes the recording as a ringtone
        ContentValues[] stored = new ContentValues[1];
        // Each insert is captured and answered with row 7, so the ringtone URI can be compared
        // exactly.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return "audio/mp3"; }
            public Uri insert(Uri uri, ContentValues values) { stored[0] = values; return Uri.withAppendedPath(uri, "7"); }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        activity.onContextItemSelected(menuItem(R.id.set_as_ringtone, alpha));
        // The stored row points at the recording's file path, and the default ringtone becomes
        // that row's URI.
        assertEquals(alphaPath, stored[0].getAsString("_data"));
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(alphaPath), "7"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        activity.onContextItemSelected(menuItem(R.id.rename, alpha));
        ((EditText) dialog().findViewById(R.id.titleInput)).setText("beta");
        confirm(dialog());  // a title another recording has: neither file is lost
        assertTrue(new File(dir, "alpha.mp3").exists());
        // The fresh dialog's title field is left empty, so confirming must bring the dialog back
        // instead of renaming.
        activity.onContextItemSelected(menuItem(R.id.rename, alpha));
        confirm(dialog());  // no name: the same dialog comes back
        AlertDialog rename = dialog();
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.titleInput)).setText("delta");
        confirm(rename);
        assertTrue(new File(dir, "delta.mp3").exists());
        assertFalse(new File(dir, "alpha.mp3").exists());
        assertTrue(activity.recordingNames.contains("delta"));

        // Looked up again after the rename, since row positions may have moved.
        int beta = activity.recordingNames.indexOf("beta");

        activity.onContextItemSelected(menuItem(R.id.delete, beta));
        confirm(dialog());
        assertFalse(new File(dir, "beta.mp3").exists());
        assertEquals(2, list(R.id.list_recordings).getCount());

        assertTrue(new File(dir, "gamma.mp3").delete());  // still listed, its file gone
        // Delete all still empties the folder and the list when a listed file is already missing.
        activity.onDeleteAll(null);
        confirm(dialog());
        assertEquals(0, dir.listFiles().length);
        assertEquals(0, list(R.id.list_recordings).getCount());
    }

    private void saveSettings(String title) throws InterruptedException {
        // The save dialog takes its title from edit_title; confirm waits for the row to be stored
        // and listed.
        activity.onSaveSettings(null);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edit_title)).setText(title);
        confirm(dialog);
    }

    @Test
    public void savedSettingsAreSavedAppliedByTapAndAllDeleted() throws Exception {
        start();
        equalizerBands();
        SeekBar volume = activity.findViewById(R.id.seekbar_volume);
        // Volume 6 is what the saved setting should capture.
        volume.setProgress(6);
        saveSettings("Quiet room");
        ListView settings = list(R.id.list_settings);
        assertEquals(1, settings.getCount());
        assertEquals("Quiet room", ((SavedSetting) settings.getItemAtPosition(0)).name);

        volume.setProgress(2);
        // Tapping the row restores the saved volume on both the bar and the music stream.
        settings.performItemClick(null, 0, 0);
        assertEquals(6, volume.getProgress());
        assertEquals(6, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.onDeleteAllSettings(null);
        confirm(dialog());
        assertEquals(0, list(R.id.list_settings).getCount());
        // loadSettings reads back the stored settings, so an empty result shows the delete reached
        // storage and not only the list.
        assertEquals(0, activity.loadSettings().size());
    }

    @Test
    public void theSettingsTableGivesBackWhatWasSavedAndDeletesByName() throws Exception {
        start();
        equalizerBands();
        ((SeekBar) activity.findViewById(R.id.seekbar_volume)).setProgress(5);
        // Set directly so a known preset position, 3, is stored with the setting.
        activity.presetPosition = 3;
        // Bars with ids 0 to 4 get progress 100 to 500, so index 0 should read 100 and index 4
        // should read 500.
        for (int i = 0; i < 5; i++) {
            ((SeekBar) activity.findViewById(i)).setProgress(100 * (i + 1));
        }
        // Spaces around the title are trimmed before saving, so it is stored as Street.
        saveSettings("  Street  ");
        ((SeekBar) activity.findViewById(R.id.seekbar_volume)).setProgress(1);
        saveSettings("Home");

        // Settings come back in the order saved, so Street, saved first, is row 0.
        SavedSetting street = activity.loadSettings().get(0);
        assertEquals("Street", street.name);
        assertEquals(5, street.volumeLevel);
        assertEquals(3, street.presetPosition);
        assertEquals(500, street.bandProgress[4]);
        assertEquals(100, street.bandProgress[0]);

        // Removing Street leaves only Home in the stored settings.
        activity.deleteSetting(street);
        assertEquals(1, activity.loadSettings().size());
        assertEquals("Home", activity.loadSettings().get(0).name);
    }
}
