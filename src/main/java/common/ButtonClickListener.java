package common;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import app.audio.support.SettingsDatabaseHelper;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.AudioService;
import hearingaid.app.MainActivity;
import hearingaid.app.RecordingsActivity;

/**
 * The main screen's buttons; the int picks the button: 0 upgrade, 1 exit (the upgrade sheet),
 * 2 listen, 3 save current settings, 4 record, 5 folder.
 */
public class ButtonClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int which;

    public ButtonClickListener(MainActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        // Any which outside 0..5 does nothing.
        switch (which) {
            case 0:
                MainActivity.launchBillingFlow(activity);
                break;
            case 1:
                activity.upgradeDialog.dismiss();
                break;
            case 2:
                if (activity.isListening) {
                    activity.stopListening();
                } else {
                    activity.startListening();
                }
                break;
            case 3:
                saveCurrentSettings();
                break;
            case 4:
                record();
                break;
            case 5:
                activity.startActivity(new Intent(activity, RecordingsActivity.class));
                break;
        }
    }

    /** Saves the boost and preset under a numbered name, then reloads the saved settings list. */
    public void saveCurrentSettings() {
        SQLiteDatabase database = new SettingsDatabaseHelper(activity).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // The name's number is one past the size of the loaded list. It matches the row count
            // only if items was last loaded from this table.
            values.put("setting_name", activity.getString(R.string.saved_setting_name, activity.items.size() + 1));
            values.put("volume_level", ((SeekBar) activity.findViewById(R.id.seekbar_boost)).getProgress());
            values.put("preset_position", activity.presetIndex);
            database.insert("settings", null, values);
        } finally {
            database.close();
        }
        // Reloading rebuilds items and the adapter, so the new entry shows and the next name
        // counts it.
        new RecordingLoaderTask(activity, 0).execute();
    }

    /**
     * Recording is premium: a free user gets the upgrade sheet. While listening, the service starts
     * recording and the timer runs at once; otherwise listening starts with recording on, and the
     * timer starts when the service reports its audio session.
     */
    public void record() {
        if (!activity.isPremium) {
            activity.upgradeDialog.show();
            return;
        }
        if (activity.isRecording) {
            activity.stopRecording();
            return;
        }
        // isRecording is set before startListening so the started service records from the start.
        // It is undone when listening did not start.
        activity.isRecording = true;
        // A fresh handler is made each time. RecordTimer and AudioSessionReceiver post to
        // whichever handler is current.
        activity.handler = new Handler(Looper.getMainLooper());
        if (activity.isListening) {
            activity.startService(new Intent(activity, AudioService.class).setAction("ACTION_START_RECORDING"));
            // The first tick comes after one second, and RecordTimer then reposts itself every
            // second.
            activity.handler.postDelayed(activity.recordRunnable = new RecordTimer(activity), 1000);
        } else {
            activity.startListening();
            if (!activity.isListening) {
                // no microphone permission yet: nothing started
                activity.isRecording = false;
                return;
            }
        }
        activity.recordButton.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(activity, R.mipmap.ic_stop), null, null);
    }
}
