package helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The saved audio settings: table audio_settings, one row per title the user saved. */
public class SettingsDatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE = "audio_settings";
    public static final String[] BAND_COLUMNS = {"first_band_level", "second_band_level", "third_band_level",
            "fourth_band_level", "fifth_band_level"};
    /** The integer columns besides the bands, as SettingsActivity receives them in its extras. */
    public static final String[] VALUE_COLUMNS = {"microphone_position", "loudness_gain", "balance",
            "noise_reduction_strength", "preset_position"};

    public SettingsDatabaseHelper(Context context) {
        // Version 1; onUpgrade is empty, so raising this number changes no table.
        super(context, "audio_settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns: _id, title, VALUE_COLUMNS, then BAND_COLUMNS. A name added to either array
        // reaches only newly created databases.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT");
        for (String column : VALUE_COLUMNS) sql.append(", ").append(column).append(" INTEGER");
        for (String column : BAND_COLUMNS) sql.append(", ").append(column).append(" INTEGER");
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
