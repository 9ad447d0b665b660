/*
 * On confirmation, deletes the file for each name in the activity's recordings list, then starts a
 * fresh RecordingsLoader and dismisses the dialog.
 */
package recordings.ui;

import android.content.DialogInterface;

import hearingaid.app.FreemiumRecordingsActivity;

import java.io.File;

/** OK in the delete-all dialog: deletes every listed recording and reloads the list. */
public class DeleteAllConfirmListener implements DialogInterface.OnClickListener {

    private final FreemiumRecordingsActivity activity;

    public DeleteAllConfirmListener(FreemiumRecordingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (String name : activity.recordings) {
            new File(activity.getRecordingsDir(), name).delete();
        }
        // RecordingsLoader is an inner class, so it is created through this activity instance; it
        // starts only after every delete has returned.
        activity.new RecordingsLoader().execute();
        dialog.dismiss();
    }
}
