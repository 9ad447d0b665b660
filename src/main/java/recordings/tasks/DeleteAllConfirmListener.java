/*
 * On confirmation, removes the file for each name in the activity's recordingNames from its
 * recordings folder, then reloads the list and closes the dialog.
 */
package recordings.tasks;

import android.content.DialogInterface;

import hearingaid.app.PremiumRecordingsActivity;

import java.io.File;

/** OK in the delete-all dialog: deletes every listed recording and reloads the list. */
public class DeleteAllConfirmListener implements DialogInterface.OnClickListener {

    private final PremiumRecordingsActivity activity;

    public DeleteAllConfirmListener(PremiumRecordingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (String name : activity.recordingNames) {
            // If a file is missing or cannot be removed, that file stays and the loop goes on to
            // the next name.
            new File(activity.getRecordingsDir(), name).delete();
        }
        activity.reloadRecordings();
        dialog.dismiss();
    }
}
