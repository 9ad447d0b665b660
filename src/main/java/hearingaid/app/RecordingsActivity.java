/*
 * Shows the recordings stored in a folder named after the app inside the shared Downloads
 * directory, with a menu-driven selection mode for deleting them and a player panel for playback.
 * onCreate sets up the window and views, creates the folder if needed, caches its path and starts
 * a RecordingLoaderTask. The menu handlers flip selection flags on the adapter and on each
 * Recording, delete the selected files, reload from disk and then call invalidateOptionsMenu so
 * onPrepareOptionsMenu recomputes which items show. onPrepareOptionsMenu reads adapter, so adapter
 * must be assigned before the menu is prepared.
 */
package hearingaid.app;

import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnevio.soundmagnifier.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

import y2.Recording;
import y2.RecordingLoaderTask;
import y2.RecordingsAdapter;
import y2.RecordingsListener;

public class RecordingsActivity extends AppCompatActivity implements RecordingsListener {
    public static final int DEFAULT_MODE = 0;

    /**
     * Controls whether the delete item is visible; the cancel and delete actions clear it together
     * with adapter.selecting.
     */
    public boolean selectionMode = false;
    public RecordingsAdapter adapter = null;
    /**
     * Created empty in onCreate; the menu handlers read each element's selected flag, and the
     * select item stays hidden while the list is empty.
     */
    public List<Recording> recordings = null;
    public RecyclerView recyclerView;
    /**
     * Absolute path of getRecordingsDir(), set in onCreate after the directory is ensured;
     * deleteRecording builds file paths from it.
     */
    public String recordingsPath;

    public SeekBar seekBar;
    public LinearLayout playerLayout;
    public MediaPlayer mediaPlayer;
    public Handler handler;

    /**
     * Stops the play back of the recording and hides the player view
     */
    public final void hidePlayer() {
        // Stops playback only if a player exists and is playing; the panel is hidden in every
        // case.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        playerLayout.setVisibility(View.GONE);
    }

    /**
     * Delete the recording
     *
     * @param fileName File name of the recording
     */
    public final void deleteRecording(String fileName) {
        // For example, recordingsPath "/x/Download/App" and fileName "a.wav" give
        // "/x/Download/App/a.wav".
        File file = new File(recordingsPath + "/" + fileName);
        if (file.exists()) {
            // The result of delete is ignored, and a missing file is skipped without error.
            file.delete();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Keep the screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
        }
        // The window flags above are applied before super.onCreate and before the content view is
        // set.
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the media stream that playback uses.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_recordings);

        TextView emptyTV = findViewById(R.id.emptyview_recordings);
        emptyTV.setTypeface(Typeface.createFromAsset(getAssets(), "bahnschrift.ttf"));
        seekBar = findViewById(R.id.seekbarProgress);

        playerLayout = findViewById(R.id.layout_player);

        recordings = new ArrayList<Recording>();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        registerForContextMenu(recyclerView);

        /* Create the Directory if needed */
        if (!getRecordingsDir().exists()) {
            // mkdirs also creates any missing parent directories.
            getRecordingsDir().mkdirs();
        }
        recordingsPath = getRecordingsDir().getAbsolutePath();

        //Load recorded files
        new RecordingLoaderTask(this, 1).execute();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.select) {
            // Enters selecting mode and redraws the list; control then reaches
            // invalidateOptionsMenu below.
            adapter.selecting = true;
            adapter.refresh();
        } else if (item.getItemId() == R.id.cancel) {
            // Clears both flags and every selected mark, then reloads the files and redraws.
            adapter.selecting = selectionMode = false;
            for (Recording record : recordings) {
                record.selected = false;
            }
            new RecordingLoaderTask(this, 1).execute();
            adapter.refresh();
        } else if (item.getItemId() == R.id.delete) {
            // Deletes the file of each selected recording, then reloads the list from disk so
            // deleted files disappear.
            for (Recording rec : recordings) {
                if (rec.selected) {
                    deleteRecording(rec.fileName);
                }
            }
            new RecordingLoaderTask(this, 1).execute();
            adapter.selecting = selectionMode = false;
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Every handled branch except home reaches this point, so onPrepareOptionsMenu runs again
        // with the new flags.
        invalidateOptionsMenu();
        return true;
    }

    /**
     * Returns directory where the recordings are stored
     *
     * @return The directory where the recordings are stored
     */
    public final File getRecordingsDir() {
        // The public Downloads directory on shared storage.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        return new File(downloadDir, getString(R.string.app_name));
    }

    @Override
    public final void onBackPressed() {
        /* Stop the playback when leaving */
        hidePlayer();
        super.onBackPressed();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Select shows only when not selecting and there is at least one recording; cancel shows
        // only while selecting.
        menu.findItem(R.id.select).setVisible(!adapter.selecting && !recordings.isEmpty());
        menu.findItem(R.id.cancel).setVisible(adapter.selecting);
        menu.findItem(R.id.delete).setVisible(selectionMode);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
