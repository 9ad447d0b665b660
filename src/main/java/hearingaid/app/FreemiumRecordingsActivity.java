/*
 * Lists the audio recordings kept in a folder named after the app and lets the user play, rename,
 * delete and share them. RecordingsLoader reads the folder in the background, then on the UI
 * thread replaces both the recordings list and the list adapter. Context-menu actions look up a
 * file name in that list by row position, so the list must match what is on screen. playRecording
 * owns one MediaPlayer and one Handler in fields, freeing the previous pair before it creates a
 * new one, and onDestroy frees the last pair. Each rename or delete is followed by a new
 * RecordingsLoader run, so the list follows the disk.
 */
package hearingaid.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melnevio.soundmagnifier.R;

import recordings.ui.DeleteAllCancelListener;
import recordings.ui.DeleteAllConfirmListener;
import recordings.ui.RecordingItemClickListener;
import recordings.ui.RecordingsAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FreemiumRecordingsActivity extends AppCompatActivity
{
    /**
     * Bare file names, not paths, of the recordings in getRecordingsDir(). The whole list is
     * replaced by RecordingsLoader.onPostExecute and is null until the first load finishes.
     */
    public List<String> recordings;
    /**
     * The single player behind the player panel. It is null before the first playRecording call
     * and after a prepare that failed.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Posts the progress refresh for the current playback. playRecording creates a new one for
     * each playback, after clearing the callbacks of the old one.
     */
    public Handler progressHandler;
    public ArrayAdapter<String> adapter;
    public static final int defaultIndex = 0;

    /**
     * Turns milliseconds into m:ss, or h:m:ss from one hour on; only the seconds are zero-padded.
     * For example, 3,725,000 ms gives 1 hour, then 125,000 ms left gives 2 minutes, then 5,000 ms
     * gives 5 seconds, so the text is "1:2:05"; 65,000 ms gives "1:05".
     */
    public static String formatDuration(long duration)
    {
        final int hours = (int) (duration / (60 * 60 * 1000));
        final int minutes = (int) (duration % (60 * 60 * 1000)) / (60 * 1000);
        final int seconds = (int) ((duration % (60 * 1000 )) / 1000);

        return ((hours > 0) ? hours + ":" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }


    /**
     * Handles the long-press menu of the recordings list. The menu info carries the row position
     * that was pressed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        super.onContextItemSelected(item);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId())
        {
            case R.id.play:
                // info.position indexes the list the displayed adapter shows.
                playRecording(recordings.get(info.position));
                break;
            // Playback is stopped and the panel hidden before the confirmation is shown. What OK
            // and Cancel then do is left to the two listener objects, which get this activity.
            case R.id.delete_all:
                stopPlayback();
                findViewById(R.id.layout_player).setVisibility(View.GONE);
                AlertDialog.Builder deleteAllDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                deleteAllDialog.setMessage(getString(R.string.delete_all_recordings_message));
                deleteAllDialog.setPositiveButton(getString(R.string.ok), new DeleteAllConfirmListener(this));
                deleteAllDialog.setNegativeButton(getString(R.string.cancel), new DeleteAllCancelListener(this));
                deleteAllDialog.show();
                break;
            // On OK, deleteRecording stops playback, removes the file, reloads the list, hides the
            // panel and shows the result.
            case R.id.delete:
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                deleteDialog.setMessage(getString(R.string.delete_recording_message));
                deleteDialog.setPositiveButton(getString(R.string.ok_label), (dialog, which) -> {
                            deleteRecording(this, recordings.get(info.position));
                            dialog.dismiss();
                        });
                deleteDialog.setNegativeButton(getString(R.string.cancel_label), (dialog, which) -> {
                            dialog.dismiss();
                        });
                deleteDialog.show();
                break;
            case R.id.rename:
                stopPlayback();
                final View view = getLayoutInflater().inflate(R.layout.item_rename,null, false);
                AlertDialog.Builder renameDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                renameDialog.setView(view);
                final EditText editText = view.findViewById(R.id.titleInput);
                editText.setTypeface(Typeface.createFromAsset(getAssets(),"inter_semibold.ttf"));
                renameDialog.setPositiveButton(getString(R.string.rename_label), (dialog, which) -> {
                            // The title is read from the dialog's own view when the button is
                            // pressed.
                            final String newTitle = ((EditText) view.findViewById(R.id.titleInput)).getText().toString();
                            if(!newTitle.trim().isEmpty())
                            {
                                // The new name keeps the source's extension (.mp3 or .wav). A
                                // blank or whitespace-only title leaves the file untouched and
                                // shows no toast.
                                String path = getRecordingsDir().getAbsolutePath() + "/" + newTitle + recordings.get(info.position).substring(recordings.get(info.position).lastIndexOf('.'));
                                // For the entry voice.wav and the title Meeting, path ends in
                                // /Meeting.wav and oldPath ends in /voice.wav.
                                String oldPath = getRecordingsDir().getAbsolutePath() + "/" + recordings.get(info.position);
                                File from = new File(oldPath);
                                File to = new File(path);
                                // An existing recording of the target name is never overwritten;
                                // the toast tells whether the rename happened.
                                boolean renamed = false;
                                if(from.exists() && !to.exists())
                                    renamed = from.renameTo(to);
                                // The list is reloaded whether or not the rename worked.
                                new RecordingsLoader().execute();
                                Toast.makeText(getApplicationContext(), renamed ? "Renamed successfully." : "Rename failed.", Toast.LENGTH_LONG).show();
                            }
                        });
                renameDialog.setNegativeButton(getString(R.string.cancel_label), (dialog, which) -> {
                            dialog.dismiss();
                        });
                renameDialog.show();
                break;
            case R.id.share:
                // The file goes out as a FileProvider content URI. Its authority, package name
                // plus ".fileprovider", must match a provider declared for the app, or
                // getUriForFile throws. The read-grant flag lets the chosen app open the file.
                String path = getRecordingsDir().getAbsolutePath() + "/" + recordings.get(info.position);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FreemiumRecordingsActivity.this, getPackageName() + ".fileprovider", new File(path)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Audio Recording"));
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The window flags are set before super.onCreate: the screen stays on, and from Lollipop both
     * system bars get the app's colour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        // The hardware volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.freemium_activity_recordings);
        new RecordingsLoader().execute();
        // After this call, long presses on the list open the menu built in onCreateContextMenu.
        registerForContextMenu(findViewById(R.id.list_recordings));
    }

    /**
     * From KitKat the folder is Downloads/<app name> in public storage, and before that it is
     * <external storage root>/<app name>. This method does not create the folder; RecordingsLoader
     * does.
     */
    public final File getRecordingsDir()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) , getString(R.string.app_name));
        else
            return new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ getString(R.string.app_name));
    }


    /**
     * Every view registered for a context menu gets the same recordings menu; in this class that
     * is only the list.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_recordings, menu);
    }

    /**
     * Returns the file's length as formatDuration text. Any failure gives an empty string,
     * including a file that cannot be opened or has no duration field, since parseLong then
     * throws.
     */
    public final String readDuration(File file)
    {
        try
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            final long duration = Long.parseLong(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            );
            retriever.release();
            return formatDuration(duration);
        }
        catch (Exception ignored)
        {
            return "";
        }
    }
    /**
     * Scans the recordings folder and rebuilds the list adapter. onPostExecute replaces the
     * recordings field together with the adapter. A directory that cannot be listed yields an empty
     * list rather than an error.
     */
    public class RecordingsLoader extends AsyncTask
    {
        @Override
        public void onPreExecute()
        {
            // This runs on the UI thread before doInBackground, so the folder is usually there
            // before it is listed.
            if(!getRecordingsDir().exists())
                getRecordingsDir().mkdirs();
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            File directory = getRecordingsDir();
            if(!getRecordingsDir().exists())
                getRecordingsDir().mkdirs();
            ArrayList<String> recordingsTemp = new ArrayList<String>();
            try
            {
                // listFiles returns null when the folder cannot be read, which leaves the list
                // empty.
                File[] files = directory.listFiles();
                if(files != null)
                {
                    for(File item: files)
                    {
                        // The suffix test is case-sensitive, so a name like A.MP3 is skipped. The
                        // list keeps whatever order listFiles returns and is not sorted.
                        if(item.getName().endsWith(".mp3") || item.getName().endsWith(".wav"))
                            recordingsTemp.add(item.getName());
                    }
                }
            }
            catch(Exception ignored)
            {
            }
            return recordingsTemp;
        }

        @Override
        public void onPostExecute(Object result)
        {
            // This runs on the UI thread, so the field and the adapter change together. Positions
            // in any context menu opened later refer to this new list.
            recordings = (List<String>) result;
            adapter = new RecordingsAdapter(this,
                    getApplicationContext() , 0 ,recordings);
            ((ListView)findViewById(R.id.list_recordings)).setAdapter(adapter);
            ((ListView)findViewById(R.id.list_recordings)).setOnItemClickListener(new RecordingItemClickListener(this));

        }
    }

    /**
     * Loads fileName into the player panel and starts playing it at once. Any earlier playback,
     * and its progress updates, are ended first. The panel's buttons and seek bar are bound again
     * to this file on every call.
     */
    public final void playRecording(final String fileName)
    {
        ((TextView)findViewById(R.id.recordingTitleView)).setText(fileName);
        final String path = getRecordingsDir().getAbsolutePath() + "/" + fileName;
        // The progress updates and the player of the last recording are ended before the field is
        // overwritten.
        if(progressHandler != null)
            progressHandler.removeCallbacksAndMessages(null);
        if(mediaPlayer != null)
            mediaPlayer.release();
        // A fresh player is created for each file, rather than reusing the old one.
        mediaPlayer = new MediaPlayer();
        try
        {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        }
        catch (IOException e)
        {
            // If the file cannot be opened or prepared, the new player is released, the player
            // panel is hidden and the user is told.
            mediaPlayer.release();
            mediaPlayer = null;
            findViewById(R.id.layout_player).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Could not play this recording.", Toast.LENGTH_LONG).show();
            return;
        }
        // When playback ends, the panel is hidden and the icon is set back to play. The player
        // stays allocated until the next playRecording call or onDestroy.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                findViewById(R.id.layout_player).setVisibility(View.GONE);
                ((ImageButton)findViewById(R.id.playImageButton)).setImageResource(R.mipmap.ic_play);
            }
        });
        // Pauses the player if it is playing, then shares the file loaded in the panel, in the
        // same way as the context-menu share.
        findViewById(R.id.shareImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    ((ImageButton) findViewById(R.id.playImageButton)).setImageResource(R.mipmap.ic_play);
                }
                String sharePath = getRecordingsDir().getAbsolutePath() + "/" + fileName;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FreemiumRecordingsActivity.this, getPackageName() + ".fileprovider", new File(sharePath)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Audio File"));
            }
        });
        // Deletes the file loaded in the panel; deleteRecording also stops playback and hides the
        // panel.
        findViewById(R.id.deleteImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreemiumRecordingsActivity.deleteRecording(FreemiumRecordingsActivity.this, fileName);
                new RecordingsLoader().execute();
            }
        });
        // Switches between pause and resume, and sets the button icon to the action that a press
        // would do next.
        findViewById(R.id.playImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    ((ImageButton) findViewById(R.id.playImageButton)).setImageResource(R.mipmap.ic_play);
                }else {
                    mediaPlayer.start();
                    ((ImageButton) findViewById(R.id.playImageButton)).setImageResource(R.mipmap.ic_pause);
                }
            }
        });
        ((SeekBar)findViewById(R.id.seekbarProgress)).setProgress(0);
         ((SeekBar)findViewById(R.id.seekbarProgress)).setMax(mediaPlayer.getDuration());
        ((SeekBar)findViewById(R.id.seekbarProgress)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mediaPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((TextView)findViewById(R.id.currentDurationView)).setText("00:00");
        ((TextView)findViewById(R.id.totalDurationView)).setText(readDuration(new File(path)));
        ((ImageButton)findViewById(R.id.playImageButton)).setImageResource(R.mipmap.ic_pause);
        findViewById(R.id.layout_player).setVisibility(View.VISIBLE);
        ((SeekBar)findViewById(R.id.seekbarProgress)).setMax(mediaPlayer.getDuration());
        ((SeekBar)findViewById(R.id.seekbarProgress)).setProgress(0);
        ((SeekBar)findViewById(R.id.seekbarProgress)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if(mediaPlayer != null) mediaPlayer.seekTo(seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }
        });
        findViewById(R.id.layout_player).setVisibility(View.VISIBLE);
        ((SeekBar)findViewById(R.id.seekbarProgress)).setProgress(0);
        ((SeekBar)findViewById(R.id.seekbarProgress)).setMax(mediaPlayer.getDuration());
        // The Handler binds to the looper of the calling thread, here the UI thread, so the
        // runnable below may touch the views.
        progressHandler = new Handler();
        mediaPlayer.start();
        // Refreshes the seek bar and the elapsed time every 100 ms
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long currentDuration = mediaPlayer.getCurrentPosition();
                ((SeekBar)findViewById(R.id.seekbarProgress)).setProgress((int) currentDuration);
                // The elapsed time pads every field to two digits, unlike formatDuration. For
                // example, 3,725,000 ms shows as 01:02:05 and 65,000 ms shows as 01:05.
                final int hours = (int) (currentDuration / (60 * 60 * 1000));
                final int minutes = (int) (currentDuration % (60 * 60 * 1000)) / (60 * 1000);
                final int seconds = (int) ((currentDuration % (60 * 1000)) / 1000);
                String hoursText = hours > 0 ? (hours < 10 ? "0" + hours : "" + hours) + ":" : "";
                String minutesText = minutes < 10 ? "0" + minutes : "" + minutes;
                String secondsText = seconds < 10 ? "0" + seconds : "" + seconds;
                ((TextView)findViewById(R.id.currentDurationView)).setText(hoursText + minutesText + ":" + secondsText);
                // Re-posts itself every 100 ms until the next playRecording call or onDestroy
                // removes it.
                progressHandler.postDelayed(this, 100);
            }
        }, 0);
    }
    /**
     * Stops only a player that is playing; a paused player is left as it is.
     */
    public final void stopPlayback()
    {
        if(mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }
    /**
     * Playback is stopped and the list is unregistered from the context menu before the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        stopPlayback();
        unregisterForContextMenu(findViewById(R.id.list_recordings));
        super.onBackPressed();
    }

    /**
     * The pending progress runnable is removed before the player is released, so it never reads
     * the position of a released player.
     */
    @Override
    public void onDestroy() {
        if(progressHandler != null)
            progressHandler.removeCallbacksAndMessages(null);
        if(mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * This is static with an explicit activity so that dialog and button listeners can call it. It
     * stops playback, deletes the file if present, reloads the list and hides the player panel. A
     * missing file still reports success; a file that cannot be deleted reports failure.
     */
    public static void deleteRecording(FreemiumRecordingsActivity activity, String fileName) {
        // Playback is stopped before the file is removed.
        activity.stopPlayback();
        File file = new File(activity.getRecordingsDir().getAbsolutePath() + "/" + fileName);
        boolean deleted = true;
        if (file.exists()) {
            deleted = file.delete();
        }
        // The list is reloaded even when nothing was deleted, so a file that was already gone also
        // drops off the screen.
        activity.new RecordingsLoader().execute();
        Toast.makeText(activity.getApplicationContext(), deleted ? activity.getString(R.string.recording_deleted_successfully) : "Could not delete the recording.", Toast.LENGTH_LONG).show();
        activity.findViewById(R.id.layout_player).setVisibility(View.GONE);
    }
}
