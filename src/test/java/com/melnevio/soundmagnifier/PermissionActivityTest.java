/*
 * Robolectric tests of the launch screen that checks permissions and then hands off to the premium
 * or free screen. With the four base permissions granted it reads the pro_key preference, opens
 * PremiumActivity for 1 and FreemiumActivity for any other value, and finishes itself. Without
 * them it requests its full list of eight permissions and stays open, even on back. On a denied
 * result it asks again while the system would still show a rationale, and finishes once a base
 * permission is refused for good.
 */
package com.melnevio.soundmagnifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * The four permissions the tests grant to get past the screen; the activity's own list, read
     * from allPermissions, holds eight.
     */
    private static final String[] BASE = {Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit writes the key before returning, so the activity reads the stored value during setup;
     * the screen opened in its place is returned for the caller to check.
     */
    private Intent opened(int proKey) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.pro_key), proKey).commit();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // back from the opened screen leaves the app, not this blank one
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withBasePermissionsProKeyOneOpensPremiumAnythingElseFreemium() {
        shadowOf(app).grantPermissions(BASE);
        assertEquals(PremiumActivity.class.getName(), opened(1).getComponent().getClassName());
        assertEquals(FreemiumActivity.class.getName(), opened(2).getComponent().getClassName());
    }

    @Test
    public void withoutPermissionsRequestsAllAndStaysUntilGranted() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        String[] all = activity.allPermissions;
        assertArrayEquals(all, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(8, all.length);
        // the system's permission dialog is all that opens
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Back is ignored while permissions are missing, so the screen stays open until the user
        // answers.
        activity.onBackPressed();
        assertEquals(false, activity.isFinishing());

        shadowOf(app).grantPermissions(BASE);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so it reads as every
        // permission granted; the final assertion confirms that.
        int[] granted = new int[all.length];
        activity.onRequestPermissionsResult(110, all, granted);
        // No pro key is stored in this test, so the free screen opens.
        assertEquals(FreemiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PackageManager.PERMISSION_GRANTED, granted[0]);
    }

    @Test
    public void deniedOnceAsksAgainDeniedForGoodCloses() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        String[] all = activity.allPermissions;
        int[] denied = new int[all.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        Object asked = shadowOf(activity).getLastRequestedPermission();
        // A rationale flag on each base permission marks a refusal the system would still let the
        // app ask about again.
        for (String permission : BASE) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(110, all, denied);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        // "don't ask again": the system answers the next request at once, so none is made
        asked = shadowOf(activity).getLastRequestedPermission();
        // Losing the rationale on a single base permission is enough: the screen makes no new
        // request and finishes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        activity.onRequestPermissionsResult(110, all, denied);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.isFinishing());
    }
}
