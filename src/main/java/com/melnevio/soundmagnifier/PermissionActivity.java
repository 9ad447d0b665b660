package com.melnevio.soundmagnifier;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.util.Arrays;

public class PermissionActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_PERMISSION = 110;

    public String[] basePermissions= {
            Manifest.permission.INTERNET,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE

    };
    public String[] allPermissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BROADCAST_STICKY,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.MODIFY_AUDIO_SETTINGS

    };
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The window feature is requested before super.onCreate and setContentView, because window
        // features must be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        checkPermissionsAndProceed();


    }

    public final void checkPermissionsAndProceed(){


        for(String permission: basePermissions){
            // Only the four base permissions are checked. The extra entries in allPermissions are
            // requested but never required before continuing.
            if(ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED){
                // Request every permission at once when any base permission is missing
                for(String requested: allPermissions){
                    // Every entry is validated before any request is made, so one null or empty
                    // name rejects the whole request.
                    if(TextUtils.isEmpty(requested)){
                        throw new IllegalArgumentException("Permission request for permissions "
                                + Arrays.toString(allPermissions) + " must not contain null or empty values");
                    }
                }
                // From API 23, permissions are requested at runtime through the activity. Below
                // that, ActivityCompat posts the result to the main looper instead of calling
                // requestPermissions directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    requestPermissions(allPermissions, REQUEST_CODE_PERMISSION);
                }else{
                    ActivityCompat.requestPermissions(this, allPermissions, REQUEST_CODE_PERMISSION);
                }
                return;
            }
        }

       Intent intent;

        // Once every base permission is held, both arrays are set to null. A later call to
        // checkPermissionsAndProceed on this instance would throw NullPointerException in the
        // first loop.
        basePermissions=null;
        allPermissions=null;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A stored value of exactly 1 opens PremiumActivity. Any other value, including a missing
        // key (default 0), opens FreemiumActivity.
        int refreshFlag = sharedPref.getInt(getString(R.string.pro_key),0);

            if(refreshFlag == 1){
                intent = new Intent(this, PremiumActivity.class);
            }else{
                intent = new Intent(this, FreemiumActivity.class);
            }

        startActivity(intent);
        // This screen holds nothing once the next one is open, so back from there leaves the app
        finish();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array means the request was interrupted with no answer, so the
        // check is not rerun. Otherwise it runs again, which asks once more if anything base is
        // still denied and may still be asked for. A base permission that is denied for good (the
        // system would answer the request at once) closes this screen instead.
        if(permissions.length > 0){
            for(String permission: basePermissions){
                if(ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                    finish();
                    return;
                }
            }
            checkPermissionsAndProceed();
        }
    }

    @Override
    public void onBackPressed() {
        // The back press is swallowed, so this screen can only be left by passing the permission
        // check, or by a base permission being denied for good.
        return;
    }
}
