/*
 * Robolectric tests for the free screen: the listen toggle pumping reads from a shadowed
 * AudioRecord, the volume bar tied to the music stream, the equalizer switch, bands and presets,
 * premium-only controls opening the purchase panel, and purchase results that do or don't store
 * the full version. Each test builds a fresh activity through setup in field initialisers and
 * tearDown takes it down. The helpers read a button's drawable resource id, a view's text and
 * whether a view is shown.
 */
package com.melnevio.soundmagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.skyfishjy.library.RippleBackground;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import b.a.a.a.e;

import hearingaid.app.AudioEffectShadows;

/**
 * The equalizer shadow applies to every test here; the -1500..1500 band range asserted below comes
 * from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioEffectShadows.EqualizerShadow.class)
public class FreemiumActivityTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own activity.
     */
    private final ActivityController<FreemiumActivity> controller = Robolectric.buildActivity(FreemiumActivity.class).setup();
    private final FreemiumActivity activity = controller.get();

    @After
    public void tearDown() {
        // Pausing, stopping and destroying ends each test's activity before the next one starts.
        controller.pause().stop().destroy();
    }

    private int icon(int id) {
        // getCreatedFromResId maps the current drawable back to its resource id, so icons are
        // compared by R.mipmap ids.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listenPumpsTheMicrophoneToTheSpeakerAndStopEndsIt() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        // Counts every read from any AudioRecord the activity makes and reports the whole request
        // as filled.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                reads.incrementAndGet();
                return sizeInShorts;
            }
        });
        try {
            activity.findViewById(R.id.button_mode).performClick();
            assertTrue(activity.listening);
            assertTrue(activity.visualizer.getEnabled());
            assertTrue(((RippleBackground) activity.findViewById(R.id.content)).isRippleAnimationRunning());
            assertEquals(R.mipmap.ic_pause, icon(R.id.button_mode));
            assertEquals(activity.getString(R.string.text_streaming), text(R.id.text_prompt));
            // Reads happen on another thread, so the test polls up to 200 times at 10 ms, about
            // two seconds, before requiring one.
            for (int i = 0; i < 200 && reads.get() == 0; i++) {
                Thread.sleep(10);
            }
            assertTrue(reads.get() > 0);

            activity.findViewById(R.id.button_mode).performClick();
            assertFalse(activity.listening);
            assertFalse(activity.visualizer.getEnabled());
            assertFalse(((RippleBackground) activity.findViewById(R.id.content)).isRippleAnimationRunning());
            assertEquals(R.mipmap.ic_play, icon(R.id.button_mode));
            assertEquals(activity.getString(R.string.text_not_streaming), text(R.id.text_prompt));
            // Waits 100 ms for the reading thread to wind down, then checks a further 100 ms adds
            // no reads, showing stop ended the reading loop and not only the UI state.
            Thread.sleep(100);
            int stopped = reads.get();
            Thread.sleep(100);
            assertEquals(stopped, reads.get());
        } finally {
            // The source is static, so clearing it keeps this counter out of other tests.
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void volumeBarSetsTheMusicVolumeAndVolumeKeysMoveTheBar() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = activity.findViewById(R.id.seekbar_volume);
        // The bar's range equals the stream's volume steps, so progress is the volume index one
        // for one.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // After the stream is set directly to 9, the volume key is expected to leave the bar
        // showing the stream's 9.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(9, volume.getProgress());
    }

    @Test
    public void equalizerSwitchTurnsTheEqualizerOnAndOffAndAPresetIsApplied() {
        Switch equalizerSwitch = activity.findViewById(R.id.switch_equalizer);
        // Two clicks turn the switch on and then off, and the equalizer follows each.
        equalizerSwitch.performClick();
        assertTrue(activity.equalizer.getEnabled());
        equalizerSwitch.performClick();
        assertFalse(activity.equalizer.getEnabled());

        // the device's -1500..1500 mB bands: a flat band sits in the middle, the bottom is the minimum
        SeekBar band = activity.findViewById(1);
        // Progress is level minus the -1500 minimum: 0 mB sits at 1500, progress 0 gives -1500 and
        // 1500 gives 0.
        assertEquals(1500, band.getProgress());
        band.setProgress(0);
        assertEquals(-1500, activity.equalizer.getBandLevel((short) 1));
        band.setProgress(1500);
        assertEquals(0, activity.equalizer.getBandLevel((short) 1));

        Spinner presets = activity.findViewById(R.id.spinner_preset);
        presets.setSelection(1);
        // Spinner selection callbacks are posted to the main looper, which must be idled before
        // the preset is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, activity.equalizer.getCurrentPreset());
    }

    @Test
    public void premiumItemsOpenThePurchasePanelWhichActivatesOrHides() {
        assertFalse(shown(R.id.layout_purchase));
        Switch bassBoost = activity.findViewById(R.id.switch_bass_boost);
        bassBoost.performClick();
        // The bass boost switch is premium-only: clicking it leaves it unchecked and opens the
        // purchase panel instead.
        assertFalse(bassBoost.isChecked());
        assertTrue(shown(R.id.layout_purchase));
        activity.findViewById(R.id.laterButton).performClick();
        assertFalse(shown(R.id.layout_purchase));

        View band = activity.findViewById(0);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on band bar 0 (view id 0) is enough to open the panel.
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(shown(R.id.layout_purchase));
        activity.findViewById(R.id.laterButton).performClick();

        BottomNavigationView navigation = activity.findViewById(R.id.navBar);
        // Switching tabs swaps the visible layout; the recorder tab's record button is gated the
        // same way.
        navigation.setSelectedItemId(R.id.recorder);
        assertTrue(shown(R.id.layout_recorder));
        assertFalse(shown(R.id.layout_options));
        activity.findViewById(R.id.recorder_button_record).performClick();
        assertTrue(shown(R.id.layout_purchase));
        activity.findViewById(R.id.laterButton).performClick();

        navigation.setSelectedItemId(R.id.settings);
        assertTrue(shown(R.id.layout_settings));
        assertFalse(shown(R.id.layout_recorder));
        // Called with a null view, so the handler is expected not to use its argument.
        activity.onSaveSettings(null);
        assertTrue(shown(R.id.layout_purchase));

        // no Play Store here: activating asks for the purchase, which never comes by itself
        activity.findViewById(R.id.activateButton).performClick();
        // With no store connection, activation only sets purchaseRequested; billingReady stays
        // false, no activity starts and pro_key stays 0.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.purchaseRequested);
        assertFalse(activity.billingReady);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.pro_key), 0));
    }

    /**
     * Sets the result's code field a; the tests pass 0 for a result that should store the purchase
     * and 1 for one that should not.
     */
    private static e result(int code) {
        e result = new e();
        result.a = code;
        return result;
    }

    @Test
    public void aPurchaseStoresTheFullVersionAndOpensThePremiumScreen() throws Exception {
        Purchase purchase = new Purchase("{\"productId\":\"premium_version\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":false}", "");
        // Code 0 with a purchased (state 0) premium_version entry is expected to set pro_key to 1
        // and start PremiumActivity.
        activity.w(result(0), Collections.singletonList(purchase));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.pro_key), 0));
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noPurchaseMakesTheUserPremiumWhenPendingFailedOrMissing() throws Exception {
        Purchase pending = new Purchase("{\"productId\":\"premium_version\",\"purchaseState\":4,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":false}", "");
        Purchase bought = new Purchase("{\"productId\":\"premium_version\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":false}", "");
        List<Purchase> none = null;
        // Three cases: a pending purchase (state 4) with code 0, a purchased entry with code 1,
        // and a null list with code 0; none may store pro_key or start an activity.
        activity.w(result(0), Collections.singletonList(pending));
        activity.w(result(1), Collections.singletonList(bought));
        activity.w(result(0), none);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.pro_key), 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
