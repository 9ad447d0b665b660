/*
 * Rebuilds the main screen's saved-settings list on the calling thread: it clears the activity's
 * items, reads every row of the settings table in _id order, then gives the recycler view a new
 * SettingsAdapter over that list.
 */
package common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.audio.support.SavedSetting;
import app.audio.support.SettingsDatabaseHelper;

import hearingaid.app.MainActivity;

/**
 * Reads the saved settings into the main screen's horizontal list.
 */
public class RecordingLoaderTask {
    public final MainActivity activity;

    // The int is the caller's list kind; the main screen passes 0.
    public RecordingLoaderTask(MainActivity activity, int kind) {
        this.activity = activity;
    }

    public void execute() {
        // Clearing first keeps a reload, as after saving, from appending second copies of rows
        // already shown.
        activity.items.clear();
        SQLiteDatabase database = new SettingsDatabaseHelper(activity).getReadableDatabase();
        try (Cursor cursor = database.query("settings", new String[]{"setting_name", "volume_level", "preset_position"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // Only name, boost and preset are read from each row; the remaining five short
                // fields are filled with zero.
                activity.items.add(new SavedSetting(cursor.getString(0), cursor.getInt(1), cursor.getInt(2),
                        (short) 0, (short) 0, (short) 0, (short) 0, (short) 0));
            }
        } finally {
            database.close();
        }
        activity.recyclerView.setAdapter(new SettingsAdapter(activity));
    }
}
