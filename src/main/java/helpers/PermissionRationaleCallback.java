package helpers;

import android.app.Activity;
import android.widget.Toast;

import com.melnevio.soundmagnifier.R;

/** 26: before asking again, tells the user why the permissions are needed. */
public class PermissionRationaleCallback {
    private final int body;

    public PermissionRationaleCallback(int body) {
        this.body = body;
    }

    public void a(Activity activity) {
        // Only body 26 shows the message; the long toast leaves time to read it.
        if (body == 26) {
            Toast.makeText(activity, R.string.permissions_rationale, Toast.LENGTH_LONG).show();
        }
    }
}
