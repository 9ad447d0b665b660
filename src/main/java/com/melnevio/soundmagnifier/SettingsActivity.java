/*
 * Saves a titled snapshot of the audio values handed in through the intent's extras and lists
 * every saved title. load fills the adapter's titles and the ids list in the same row order, so
 * list position n belongs to row id ids[n]. Both save and delete write through their own database
 * connection and then call load to rebuild both lists.
 */
package com.melnevio.soundmagnifier;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import helpers.SettingsDatabaseHelper;

/**
 * Saves the main screen's current audio settings (handed in the intent's extras) under a title the user types,
 * and lists the saved ones; tapping one offers to delete it.
 */
public class SettingsActivity extends AppCompatActivity {
    private final ArrayList<Long> ids = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.listSettings);
        list.setEmptyView(findViewById(R.id.emptySettings));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> new AlertDialog.Builder(this)
                .setTitle(adapter.getItem(position))
                .setMessage(R.string.delete_settings_question)
                .setPositiveButton(R.string.delete, (dialog, which) -> delete(ids.get(position)))
                .setNegativeButton(android.R.string.cancel, null)
                .show());
        findViewById(R.id.buttonSave).setOnClickListener(v -> save());
        load();
    }

    private void save() {
        EditText titleView = findViewById(R.id.editSettingsTitle);
        // Outer spaces are trimmed, so a title made only of spaces counts as empty and shows the
        // error without saving.
        String title = titleView.getText().toString().trim();
        if (title.isEmpty()) {
            titleView.setError(getString(R.string.settings_title_needed));
            return;
        }
        // With no extras an empty bundle is used, and getInt returns 0 for each missing key, so
        // every value and band column is then saved as 0.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        ContentValues values = new ContentValues();
        values.put("title", title);
        // Each column name is also the key of the extra its value is read from.
        for (String column : SettingsDatabaseHelper.VALUE_COLUMNS) values.put(column, extras.getInt(column));
        for (String column : SettingsDatabaseHelper.BAND_COLUMNS) values.put(column, extras.getInt(column));
        try (SQLiteDatabase db = new SettingsDatabaseHelper(this).getWritableDatabase()) {
            db.insert(SettingsDatabaseHelper.TABLE, null, values);
        }
        titleView.setText("");
        Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show();
        load();
    }

    private void delete(long id) {
        try (SQLiteDatabase db = new SettingsDatabaseHelper(this).getWritableDatabase()) {
            // The id is bound as an argument; if no row has it, nothing is deleted and load simply
            // redraws the same list.
            db.delete(SettingsDatabaseHelper.TABLE, "_id=?", new String[]{String.valueOf(id)});
        }
        load();
    }

    private void load() {
        // Clearing both lists first keeps repeated loads from appending duplicates and keeps the
        // two lists the same length.
        adapter.clear();
        ids.clear();
        try (SQLiteDatabase db = new SettingsDatabaseHelper(this).getReadableDatabase();
             Cursor cursor = db.query(SettingsDatabaseHelper.TABLE, new String[]{"_id", "title"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                adapter.add(cursor.getString(1));
            }
        }
    }
}
