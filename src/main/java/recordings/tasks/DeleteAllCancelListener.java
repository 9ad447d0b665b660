package recordings.tasks;

import android.content.DialogInterface;

import hearingaid.app.PremiumRecordingsActivity;

/** Cancel in the delete-all dialog: closes it and keeps every recording. */
public class DeleteAllCancelListener implements DialogInterface.OnClickListener {

    /**
     * The activity is not kept; dismissing needs only the dialog.
     */
    public DeleteAllCancelListener(PremiumRecordingsActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
