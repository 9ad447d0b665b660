package helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import timber.log.Timber;

/** 22: the permissions are permanently denied, so the app's system settings open for the user to allow them. */
public class OpenAppSettingsCallback {
    private final int body;

    public OpenAppSettingsCallback(int body) {
        this.body = body;
    }

    public void a(Activity activity) {
        // Any other body does nothing.
        if (body == 22) {
            try {
                // The package: URI opens this app's own details page.
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // If no screen handles the intent, the failure is logged and nothing opens.
                Timber.e(e);
            }
        }
    }
}
