/*
 * Robolectric tests of the main listening screen and the settings screen, run with shadow
 * equalizer and visualizer classes in place of the platform audio effects. The tests start
 * MainActivity through helpers from MainActivityTest and drive it by clicks. They feed it audio
 * sessions by broadcasting ACTION_AUDIO_SESSION and draining the main looper, so the receiver has
 * run before the next assertion. They cover the permission flow from a first denial to the app's
 * system settings, keeping band bars across a new session, sending service commands only to a
 * running AudioService, and the settings screen's handling of blank titles and cancelled row
 * dialogs.
 */
package com.melnevio.soundmagnifier;

import static com.melnevio.soundmagnifier.MainActivityTest.click;
import static com.melnevio.soundmagnifier.MainActivityTest.start;
import static com.melnevio.soundmagnifier.MainActivityTest.startWithout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import hearingaid.app.AudioEffectShadows;
import hearingaid.app.AudioService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioEffectShadows.EqualizerShadow.class, AudioEffectShadows.VisualizerShadow.class})
public class MainScreenRulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    // Delivers a session id to the screen through the ACTION_AUDIO_SESSION broadcast; idling the
    // main looper makes the registered receiver run before this returns, so callers can read the
    // equalizer it built straight after.
    void session(int id) {
        app.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").putExtra("audioSessionId", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeniedRequestExplainsAndAsksAgainUntilPermanentlyDeniedThenOpensAppSettings() {
        MainActivity activity = startWithout();
        click(activity, R.id.listenButton);
        // Kept to compare by identity: a new request replaces this object, while a skipped request
        // leaves the same one in place.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // denied once: the system would still ask, so the screen explains and asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        deny(activity);
        assertEquals(activity.getString(R.string.permissions_rationale), ShadowToast.getTextOfLatestToast());
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        request = shadowOf(activity).getLastRequestedPermission();

        // denied for good: no more requests, the app's system settings open
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        deny(activity);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        // Instead of asking again, the screen opens the system details page for this package,
        // addressed by a package: URI built from the package name.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /** Answers the system's last permission request screen with every permission denied. */
    private static void deny(MainActivity activity) {
        // The permission dialog is the last activity started, so every queued start is drained and
        // only the final one kept; a request must have been made before this is called.
        Intent ask = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) ask = next;
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // One denied code per requested name, so the names and results arrays match in length.
        int[] denied = new int[names.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Delivered as the result of that very request intent, so the activity's permission
        // callback fires as if the user had refused each permission.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLaterSessionKeepsTheBandBarsAndPushesTheirLevelsIntoTheNewEqualizer() {
        MainActivity activity = start();
        click(activity, R.id.listenButton);
        session(4);
        SeekBar band2 = activity.findViewById(2);
        // The bar with view id 2 is checked below as band 2; progress 2500 is read back as level
        // 1000, so bar progress sits 1500 above band level.
        band2.setProgress(2500);
        // The second session replaces the equalizer: the container still holds five bars, and the
        // new equalizer takes band 2's level from the kept bar instead of starting flat.
        session(5);
        Equalizer second = activity.getEqualizer();
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.equalizerContainer)).getChildCount());
        assertEquals(1000, second.getBandLevel((short) 2));
    }

    @Test
    public void serviceCommandsGoOnlyToARunningService() {
        // a service left running is stopped when the screen opens
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, AudioService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        MainActivity activity = start();
        assertEquals("ACTION_STOP_LISTENING", shadowOf(app).getNextStartedService().getAction());

        // stopping with no service running sends nothing but still resets the screen
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        click(activity, R.id.listenButton);
        // Starting is sent even though no service is listed, since the start command is what
        // brings the service up.
        assertEquals("ACTION_START_LISTENING", shadowOf(app).getNextStartedService().getAction());
        click(activity, R.id.listenButton);
        // The list still reports no service, so the stop click queues no command, yet listening
        // still ends and the visualizer is hidden.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isListening());
        assertEquals(View.GONE, activity.visualizerView.getVisibility());
    }

    @Test
    public void settingsScreenSavesNothingWithoutATitleAndKeepsARowOnCancel() {
        // The balance extra of 4 arrives in the launch intent; this test checks only what the
        // title field and the saved list do.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("balance", 4)).setup().get();
        TextView title = settings.findViewById(R.id.editSettingsTitle);
        ListView list = settings.findViewById(R.id.listSettings);
        // A title of only spaces counts as empty: saving adds no row and sets an error on the
        // field.
        title.setText("  ");
        settings.findViewById(R.id.buttonSave).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertNotNull(title.getError());

        title.setText("Street");
        settings.findViewById(R.id.buttonSave).performClick();
        // Tapping the saved row opens a dialog; pressing its negative button leaves the row in the
        // list.
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }
}
