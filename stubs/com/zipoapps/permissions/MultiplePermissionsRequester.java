// Stand-in for the permissions SDK's MultiplePermissionsRequester: it does the real work through AndroidX, asking
// for the missing permissions with the activity's permission request (ActivityCompat.requestPermissions) and
// calling the matching callback with the result: f granted, g denied, h permanently denied, i rationale.
package com.zipoapps.permissions;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MultiplePermissionsRequester {
    public b_2 f;
    public a_2 g;
    public d_2 h;
    public c_2 i;

    private final AppCompatActivity activity;
    private final String[] permissions;
    private final ActivityResultLauncher<String[]> launcher;

    /** Registers with the activity's result registry, so it must be made while the activity is being created. */
    public MultiplePermissionsRequester(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
        launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                // an interrupted request answers with no permissions at all: no answer, nothing to report
                result -> {
                    if (!result.isEmpty()) onResult();
                });
    }

    /** Whether every permission is granted. */
    public boolean j() {
        return missing().isEmpty();
    }

    /** Requests the missing permissions; with none missing it reports them granted. */
    public void i() {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            onResult();
            return;
        }
        if (i != null && needsRationale(missing)) {
            i.a(activity);
        }
        launcher.launch(missing.toArray(new String[0]));
    }

    private void onResult() {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            if (f != null) f.a();
        } else if (!needsRationale(missing)) {
            // denied with "don't ask again": the system shows no more requests
            if (h != null) h.a(activity);
        } else if (g != null) {
            g.a();
        }
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private boolean needsRationale(List<String> missing) {
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) return true;
        }
        return false;
    }
}
