/*
 * Lists the audio recordings kept in an app-named folder, plays them in an inline player panel,
 * and lets the user share, rename or delete them from a long-press context menu. reloadRecordings
 * binds a fresh name list to the list view and hands that same list to a background loader, and
 * each row shows the file's title and its duration read from metadata. playRecording releases any
 * earlier player, binds the panel's buttons and seek bar to a new MediaPlayer, and runs a Handler
 * loop that refreshes the position every 100 ms. The fields mediaPlayer, progressHandler and
 * progressUpdater are shared by these methods and released in onDestroy.
 */
package hearingaid.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melnevio.soundmagnifier.R;

import recordings.tasks.DeleteAllCancelListener;
import recordings.tasks.DeleteAllConfirmListener;
import recordings.tasks.RecordingListLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PremiumRecordingsActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;
    /**
     * The list the adapter is built on; context-menu positions index straight into it, so it and
     * the adapter are replaced together in reloadRecordings.
     */
    public List<String> recordingNames;
    public ArrayAdapter<String> adapter;
    /**
     * Null until the first play, and set back to null when a file cannot be prepared; each
     * playRecording call releases the previous player before making a new one.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Created in playRecording; the play button reposts progressUpdater on this handler to restart
     * the position loop after a pause.
     */
    public Handler progressHandler;
    public Runnable progressUpdater;

    /**
     * Playback is stopped before the file is removed, so the player is not left reading a deleted
     * file. A missing file is skipped without error, but the list is still reloaded and the
     * success toast still shows; a file that cannot be deleted reports failure.
     */
    public static void deleteRecording(PremiumRecordingsActivity activity, String recordingName) {
        activity.stopPlayback();
        // The trailing slash makes the recording name a child of the recordings folder.
        String allRecordingsPath = activity.getRecordingsDir().getAbsolutePath() + "/";
        File file = new File(allRecordingsPath + recordingName);
        boolean deleted = true;
        if (file.exists()) {
            deleted = file.delete();
        }
        activity.reloadRecordings();
        Toast.makeText(activity.getApplicationContext(), deleted ? activity.getString(R.string.recording_deleted_successfully) : "Could not delete the recording.", Toast.LENGTH_LONG).show();
    }

    /**
     * Creates the folder if needed, then binds the adapter to the same list object that
     * RecordingListLoader receives on its own thread, so the rows shown are whatever the loader
     * adds to that list.
     */
    public final void reloadRecordings() {
        File recordingsPath = getRecordingsDir();

        if (!getRecordingsDir().exists()) {
            // mkdirs also creates any missing parent folders, such as the app folder under
            // Downloads.
            getRecordingsDir().mkdirs();
        }

        List<String> names = new ArrayList<String>();

        Thread loaderThread = new Thread(new RecordingListLoader(this, recordingsPath, names));
        loaderThread.start();

        recordingNames = names;

        // Resource id 0 is passed because getView inflates item_recording itself and never uses
        // the ArrayAdapter's default row layout.
        adapter = new ArrayAdapter<String>(getApplicationContext(), 0, recordingNames) {


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflate the layout for each item
                View itemView = convertView;
                // A recycled row is reused as is and only its texts and typeface are rewritten.
                if (itemView == null) {
                    LayoutInflater inflater = LayoutInflater.from(PremiumRecordingsActivity.this);
                    itemView = inflater.inflate(R.layout.item_recording, parent, false);
                }

                // Set the title and duration for the recording
                TextView titleView = itemView.findViewById(R.id.titleView);
                titleView.setText(getItem(position));
                TextView durationView = itemView.findViewById(R.id.durationView);
                // The duration is read from the file's metadata on every bind, so a file that
                // cannot be read shows an empty duration rather than failing the row.
                durationView.setText(getFileDurationText(new File(getRecordingsDir().getAbsolutePath() + "/" + getItem(position))));
                titleView.setTypeface(Typeface.createFromAsset(getAssets(), "bahnschrift.ttf"));

                return itemView;
            }
        };
        ((ListView) findViewById(R.id.list_recordings)).setAdapter(adapter);


        ((ListView) (findViewById(R.id.list_recordings))).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A tap plays the tapped name directly, the same as the context menu's play item.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemIndex, long id) {
                String recordingName = parent.getItemAtPosition(itemIndex).toString();
                playRecording(recordingName);
            }
        });
        adapter.notifyDataSetChanged();

    }

    /**
     * Stops playback and hides the panel before leaving, and undoes the context-menu registration
     * made in onCreate.
     */
    @Override
    public void onBackPressed() {
        stopPlayback();
        unregisterForContextMenu(findViewById(R.id.list_recordings));
        super.onBackPressed();
    }

    /**
     * Pending progress callbacks are removed before the player is released, so the updater cannot
     * run against a released player.
     */
    @Override
    public void onDestroy() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * info.position is the long-pressed row's index in recordingNames, and each menu id maps to
     * one action; the value returned comes from the base implementation.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.share:
                final String path = getRecordingsDir().getAbsolutePath() + "/" + this.recordingNames.get(info.position);
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                // The file is exposed as a content URI from FileProvider under the package name
                // plus ".fileprovider", and the read grant below lets the receiving app open it.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PremiumRecordingsActivity.this, getPackageName() + ".fileprovider", new File(path)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                this.startActivity(Intent.createChooser(shareIntent, "Share Audio Recording"));
                break;
            case R.id.rename:
                // Playback is stopped before the dialog so the file is not open in the player
                // while it is renamed.
                stopPlayback();

                final View dialogView = getLayoutInflater().inflate(R.layout.item_rename, null, false);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setView(dialogView);

                ((EditText) dialogView.findViewById(R.id.titleInput)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));

                builder.setPositiveButton(getString(R.string.rename_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        final String newName = ((EditText) dialogView.findViewById(R.id.titleInput)).getText().toString();

                        // A blank or whitespace-only name leaves the file untouched and skips the
                        // reload and toast.
                        if (newName.trim().isEmpty()) {
                            return;
                        }

                        // The new name keeps the original extension (.mp3 or .wav). A name the user
                        // typed with ".mp3" ends up as "x.mp3.mp3".
                        String newPath = getRecordingsDir().getAbsolutePath() + "/" + newName + recordingNames.get(info.position).substring(recordingNames.get(info.position).lastIndexOf('.'));
                        // For example, renaming "a.wav" to "b" moves ".../a.wav" to ".../b.wav".
                        String path = getRecordingsDir().getAbsolutePath() + "/" + recordingNames.get(info.position);
                        File from = new File(path);
                        File to = new File(newPath);
                        boolean renamed = false;
                        if (from.exists() && !to.exists()) {
                            // An existing recording of the target name is never overwritten, and
                            // the toast below tells whether the rename happened.
                            renamed = from.renameTo(to);
                        }
                        // The list is reloaded whether or not the rename succeeded.
                        reloadRecordings();
                        Toast.makeText(getApplicationContext(), renamed ? "Renamed successfully." : "Rename failed.", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.play:
                playRecording(this.recordingNames.get(info.position));
                break;
            case R.id.delete_all:
                // Playback is stopped and the panel hidden before confirmation; the deletion
                // itself is left to DeleteAllConfirmListener, which receives this activity.
                stopPlayback();
                findViewById(R.id.layout_player).setVisibility(View.GONE);
                final AlertDialog.Builder builderDelete = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builderDelete.setMessage(getString(R.string.delete_all_recordings_message));
                builderDelete.setPositiveButton(getString(R.string.ok), new DeleteAllConfirmListener(this));
                builderDelete.setNegativeButton(getString(R.string.cancel), new DeleteAllCancelListener(this));
                builderDelete.show();

                break;
            case R.id.delete:
                // Unlike the player's delete button, this path asks for confirmation first.
                final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                deleteDialog.setMessage(getString(R.string.delete_recording_message));
                deleteDialog.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The name is looked up when OK is pressed, from the list as it stands
                        // then.
                        String recordingName = recordingNames.get(info.position);
                        deleteRecording(PremiumRecordingsActivity.this, recordingName);
                        dialog.dismiss();
                    }
                });
                deleteDialog.setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                deleteDialog.show();
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds by integer division, dropping fractions;
     * only seconds are zero-padded and hours are left out when zero. For example, 3725000 gives 1
     * hour, 2 minutes, 5 seconds, so "1:2:05", and 65000 gives "1:05".
     */
    public static String formatDuration(long durationMillis) {
        int hours = (int) (durationMillis / (3600 * 1000));
        // The 3600L factor makes the hour product a long, so large durations do not overflow int
        // arithmetic.
        int remaining_minutes = (int) ((durationMillis - (hours * 3600L * 1000)) / (60 * 1000));
        int remaining_seconds = (int) ((durationMillis - (hours * 3600L * 1000) - (remaining_minutes * 60 * 1000)) / 1000);

        final String hoursString = hours > 0 ? hours + ":" : "";
        return hoursString + remaining_minutes + ":" + (remaining_seconds < 10 ? "0" : "") + remaining_seconds;
    }

    /**
     * Each call tears down the previous player and progress loop, prepares the named file, rebinds
     * the panel's controls to the new player and starts playing at once.
     */
    public final void playRecording(String recordingName) {
        ((TextView) findViewById(R.id.recordingTitleView)).setText(recordingName);
        String recordingPath = getRecordingsDir().getAbsolutePath() + "/" + recordingName;

        // The progress updates and the player of the last recording are ended before it is
        // replaced.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(recordingPath);
            // prepare() is synchronous, so the duration is known right after it for the seek bar
            // and labels.
            mediaPlayer.prepare();
        } catch (IOException e) {
            // If the file cannot be opened, the new player is released, the player panel is
            // hidden and the user is told.
            mediaPlayer.release();
            mediaPlayer = null;
            findViewById(R.id.layout_player).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Could not play this recording.", Toast.LENGTH_LONG).show();
            return;
        }

        // On completion the panel is hidden and the icon reset; the player itself is kept until
        // the next play or onDestroy.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                findViewById(R.id.layout_player).setVisibility(View.GONE);
                ((ImageButton) findViewById(R.id.playImageButton)).setImageResource(R.mipmap.ic_play);
            }
        });

        // The listeners capture recordingName, so each button acts on the recording this call
        // started.
        findViewById(R.id.shareImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the chooser opens, and the play icon is updated to
                // match.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    ((ImageButton) findViewById(R.id.playImageButton)).setImageResource(R.mipmap.ic_play);
                }

                String path = getRecordingsDir().getAbsolutePath() + "/" + recordingName;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PremiumRecordingsActivity.this, getPackageName() + ".fileprovider", new File(path)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Audio File"));
            }
        });

        // This button deletes at once, without the confirmation dialog the context menu uses.
        findViewById(R.id.deleteImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecording(PremiumRecordingsActivity.this, recordingName);
                reloadRecordings();
            }
        });

        findViewById(R.id.playImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles pause and resume; on resume, removeCallbacks before post keeps a single
                // updater chain running.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    ((ImageButton) findViewById(R.id.playImageButton)).setImageResource(R.mipmap.ic_play);
                } else {
                    mediaPlayer.start();
                    ((ImageButton) findViewById(R.id.playImageButton)).setImageResource(R.mipmap.ic_pause);
                    progressHandler.removeCallbacks(progressUpdater);
                    progressHandler.post(progressUpdater);
                }
            }
        });

        ((SeekBar) findViewById(R.id.seekbarProgress)).setProgress(0);
        ((SeekBar) findViewById(R.id.seekbarProgress)).setMax(mediaPlayer.getDuration());
        ((SeekBar) findViewById(R.id.seekbarProgress)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mediaPlayer.seekTo(progress);
            }

        });
        ((TextView) findViewById(R.id.currentDurationView)).setText("00:00");
        ((TextView) findViewById(R.id.totalDurationView)).setText(getFileDurationText(new File(recordingPath)));
        ((ImageButton) findViewById(R.id.playImageButton)).setImageResource(R.mipmap.ic_pause);
        // The seek bar's maximum is the duration in milliseconds, so its progress is a position
        // the player can seek to directly.
        findViewById(R.id.layout_player).setVisibility(View.VISIBLE);

        ((SeekBar) findViewById(R.id.seekbarProgress)).setMax(mediaPlayer.getDuration());
        ((SeekBar) findViewById(R.id.seekbarProgress)).setProgress(0);
        ((SeekBar) findViewById(R.id.seekbarProgress)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // This listener replaces the one set above, so a seek happens only when the user lifts
            // the thumb, and progress set by the updater does not cause one.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

        });

        findViewById(R.id.layout_player).setVisibility(View.VISIBLE);
        ((SeekBar) findViewById(R.id.seekbarProgress)).setProgress(0);
        ((SeekBar) findViewById(R.id.seekbarProgress)).setMax(mediaPlayer.getDuration());

        // Handler() binds to the calling thread's looper; playRecording runs from UI callbacks, so
        // the updater runs on the main thread where it may touch views.
        progressHandler = new Handler();
        mediaPlayer.start();
        // Posted with no delay for the first tick, and kept in progressUpdater so the play button
        // can repost the same runnable.
        progressHandler.postDelayed(progressUpdater = new Runnable() {
            @Override
            public void run() {
                // The timer reposts itself only while audio is playing. Once paused or finished,
                // the chain ends; the play button starts it again.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    long currentDuration = mediaPlayer.getCurrentPosition();

                    ((SeekBar) findViewById(R.id.seekbarProgress)).setProgress((int) currentDuration);

                    // For example, 754000 ms gives 0 hours, 12 minutes, 34 seconds and shows
                    // "12:34", 5000 shows "00:05", and 3725000 shows "01:02:05".
                    int hours = (int) (currentDuration / (3600 * 1000));
                    int remaining_minutes = (int) ((currentDuration - (hours * 3600L * 1000)) / (60 * 1000));
                    int remaining_seconds = (int) ((currentDuration - (hours * 3600L * 1000) - (remaining_minutes * 60 * 1000)) / 1000);

                    // Hours and minutes are zero-padded to two digits here
                    String hoursString = hours > 0 ? (hours < 10 ? "0" + hours : hours + "") + ":" : "";
                    String minutesString = remaining_minutes < 10 ? "0" + remaining_minutes : remaining_minutes + "";
                    ((TextView) findViewById(R.id.currentDurationView)).setText(hoursString + minutesString + ":" + (remaining_seconds < 10 ? "0" : "") + remaining_seconds);

                    // Reposting every 100 ms keeps the seek bar and time label close to the
                    // player's position.
                    progressHandler.postDelayed(this, 100);
                }
            }
        }, 0);
    }

    /**
     * stop() is called only while playing, so a paused player stays paused; the panel is hidden in
     * either case. A stopped player is never restarted here, since tapping a row always builds a
     * new one.
     */
    public final void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        findViewById(R.id.layout_player).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window flags are set before super.onCreate and setContentView so they apply from the
        // first frame; bar colours are applied only on Lollipop and later.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);

        // Hardware volume keys adjust media volume while this screen is showing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.premium_activity_recordings);

        // Registered before the first reload so long-presses on any row open menu_recordings.
        registerForContextMenu(findViewById(R.id.list_recordings));

        reloadRecordings();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_recordings, menu);
    }

    /**
     * Any failure, such as an unreadable file, a missing duration key or a value that does not
     * parse, yields an empty string instead of an exception.
     */
    public final String getFileDurationText(File recordingFile) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(recordingFile.getAbsolutePath());
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();

            return formatDuration(duration);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * On KitKat and later the folder is Downloads/<app name> in public storage; earlier versions
     * use <app name> at the root of external storage. The folder is not created here.
     */
    public final File getRecordingsDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name));
        else
            return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
    }
}
