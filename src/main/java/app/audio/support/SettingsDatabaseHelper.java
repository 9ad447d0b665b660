/*
 * Opens settings.db. On first open SQLiteOpenHelper calls onCreate to build the one table: an
 * autoincrement _id, the setting name, volume, preset position and the five band positions in
 * order.
 */
package app.audio.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The saved settings database: one table, settings, one row per saved setting. */
public class SettingsDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "settings.db";
    public static final int DATABASE_VERSION = 1;

    public SettingsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, setting_name TEXT, "
                + "volume_level INTEGER, preset_position INTEGER, first_equalizer_band_progress INTEGER, "
                + "second_equalizer_band_progress INTEGER, third_equalizer_band_progress INTEGER, "
                + "fourth_equalizer_band_progress INTEGER, fifth_equalizer_band_progress INTEGER)");
    }

    /**
     * Runs only when DATABASE_VERSION exceeds the version stored in the file; with both at 1 it
     * never runs, and this empty body leaves an existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
