package recordings.ui;

import android.content.DialogInterface;

import hearingaid.app.FreemiumRecordingsActivity;

/** Cancel in the delete-all dialog: closes it and keeps every recording. */
public class DeleteAllCancelListener implements DialogInterface.OnClickListener {

    /**
     * The activity is not kept; dismissing needs only the dialog.
     */
    public DeleteAllCancelListener(FreemiumRecordingsActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
