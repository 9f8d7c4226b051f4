/*
 * Checks the splash activity under Robolectric, with ads read from the sample ads file. A loaded
 * ad shows its image, logs a click and counts down from 5 before it finishes. Without an ad the
 * splash finishes at once, and the skip button finishes it while the back and home keys are
 * consumed. All three ways of finishing must give the caller the same result code and the
 * "splashFinish" extra.
 */
package com.obriren.android.dwtd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldarel.android.angel.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import testing.ImageLoads;

@RunWith(RobolectricTestRunner.class)
public class GDTSplashActivityTest {
    @Before
    public void serveSampleAds() {
        // Set again before each test because noAdFinishesAtOnce clears the property; reset drops
        // image loads left unfinished by earlier tests.
        System.setProperty("gdt.ads", "stubs/ads.properties");
        ImageLoads.reset();
    }

    private static Activity startSplash() {
        Activity splash = Robolectric.buildActivity(GDTSplashActivity.class).setup().get();
        // Idling delivers the loader's posted onADLoaded or onNoAD before any assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static void assertFinishedForCaller(Activity splash) {
        assertTrue(splash.isFinishing());
        // The same number the main activity's test expects as the request code for starting the
        // splash.
        assertEquals(147536901, shadowOf(splash).getResultCode());
        assertEquals("splashFinish", shadowOf(splash).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void loadedAdIsShownAndCountsDownToFinish() throws InterruptedException {
        Activity splash = startSplash();
        ImageView image = splash.findViewById(1);
        // The image loads off the main thread, so await polls the view until its drawable is set.
        ImageLoads.await(image);
        assertNotNull(image.getDrawable());
        ((View) ReflectionHelpers.getField(splash, "Bg")).performClick();
        // Bg is among the views whose clicks reach the ad listener, which logs under tag "M".
        assertTrue(ShadowLog.getLogsForTag("M").stream().anyMatch(l -> l.msg.startsWith("onADClicked")));

        TextView label = ReflectionHelpers.getField(splash, "countdownText");
        // Each second of idle time lowers the label by one. After the fifth tick the splash must
        // be finishing.
        for (String shown : new String[] {"5", "4", "3", "2", "1"}) {
            assertEquals(shown, label.getText().toString());
            assertFalse(splash.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFinishedForCaller(splash);
    }

    @Test
    public void noAdFinishesAtOnce() {
        // Without the property served() returns null, so the loader answers with onNoAD.
        System.clearProperty("gdt.ads");
        assertFinishedForCaller(startSplash());
    }

    @Test
    public void skipButtonFinishesAndKeysAreConsumed() {
        Activity splash = startSplash();
        View skip = ReflectionHelpers.getField(splash, "skipBtn");
        assertEquals(R.drawable.ad_splash_skipbtn, shadowOf(skip.getBackground()).getCreatedFromResId());
        // onKeyDown returns true for back and home, marking them consumed, and neither key
        // finishes the splash.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(splash.isFinishing());
        skip.performClick();
        assertFinishedForCaller(splash);
    }
}
