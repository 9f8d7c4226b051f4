/*
 * Drives StarsMainActivity under Robolectric with NativeGame as its shadow, so codes meant for the
 * native game collect in NativeGame.RECEIVED. The tests cover the permission request, starting the
 * splash, the banner and its 30-second reload, video and other flags sent through MrNCallJava, and
 * resume and destroy. launch grants permissions before setup. answer replies to the last
 * permission request, and afterSplash leaves the splash with its skip button and returns its
 * result, so the banner load begins. The @Before step resets static state shared between tests:
 * the ads property, pending image loads and RECEIVED.
 */
package jp.co.zenrerix.hunter;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obriren.android.dwtd2.GDTSplashActivity;
import com.umeng.commonsdk.UMConfigure;

import game.NativeGame;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testing.ImageLoads;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.class)
public class StarsMainActivityTest {
    /**
     * Expected toast texts, compared exactly. MISSING follows denied permissions, and
     * NO_PERMISSION follows a video request made without them.
     */
    private static final String MISSING = "缺少权限，游戏部分功能可能失效";
    private static final String NO_PERMISSION = "您未赋予权限，无法展示广告";

    @Before
    public void serveSampleAds() {
        System.setProperty("gdt.ads", "stubs/ads.properties");
        ImageLoads.reset();
        // RECEIVED is static and would otherwise keep codes from earlier tests.
        NativeGame.RECEIVED.clear();
    }

    /**
     * idle(0) runs only the tasks that are already due, without moving the clock.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ActivityController<StarsMainActivity> launch(String... granted) {
        // Granted before setup, so the activity's permission check while it starts already sees
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(StarsMainActivity.class).setup();
    }

    /** The splash that the activity started for result, or null. */
    private static IntentForResult splashStart(Activity main) {
        IntentForResult started;
        do {
            started = shadowOf(main).getNextStartedActivityForResult();
        } while (started != null && started.intent.getComponent() == null);
        return started;
    }

    /** Answers the permission request with the given permissions granted. */
    private static void answer(Activity main, String... granted) {
        List<String> grants = Arrays.asList(granted);
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Compares full permission names, unlike the short names StartApp matches.
            results[i] = grants.contains(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Grants at the application as well, so later permission checks agree with the results
        // passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        main.onRequestPermissionsResult(request.requestCode, asked, results);
    }

    /** Launches with every permission granted and leaves the splash through its skip button. */
    private static ActivityController<StarsMainActivity> afterSplash() {
        ActivityController<StarsMainActivity> controller = launch(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        IntentForResult start = splashStart(controller.get());
        Activity splash = Robolectric.buildActivity(GDTSplashActivity.class, start.intent).setup().get();
        ((View) ReflectionHelpers.getField(splash, "skipBtn")).performClick();
        shadowOf(controller.get()).receiveResult(start.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        // Runs what the result handling posted, such as the banner ad load.
        idle(0);
        return controller;
    }

    /**
     * Each destroy of the banner ad adds one such log, on a reload or when the activity is
     * destroyed.
     */
    private static long bannerDestroys() {
        return ShadowLog.getLogsForTag("NativeUnifiedADData").stream()
                .filter(l -> l.msg.equals("destroy YOUR_NATIVE_BANNER_POS_ID")).count();
    }

    @Test
    public void startWithPermissionsGrantedOpensSplashAndAnalytics() {
        // Cleared first, so the later assertion shows that this launch set the flag.
        UMConfigure.isInit = false;
        StarsMainActivity main = launch(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION).get();
        IntentForResult start = splashStart(main);
        assertEquals(147536901, start.requestCode);
        assertEquals(GDTSplashActivity.class.getName(), start.intent.getComponent().getClassName());
        assertTrue(UMConfigure.isInit);
    }

    @Test
    public void startRequestsMissingPermissionsAndLocationMayBeDenied() {
        // READ_PHONE_STATE is granted in advance, so only the other two are requested. The splash
        // waits for the answer.
        StarsMainActivity main = launch(READ_PHONE_STATE).get();
        assertNull(splashStart(main));
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Location is denied, yet the splash starts and no toast appears.
        answer(main, WRITE_EXTERNAL_STORAGE);
        assertNotNull(splashStart(main));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void deniedPermissionsToastAndVideoRequestsAreRefused() {
        StarsMainActivity main = launch().get();
        // All but location are denied, so the MISSING toast shows and no splash starts.
        answer(main, ACCESS_FINE_LOCATION);
        assertNull(splashStart(main));
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());

        StarsMainActivity.MrNCallJava("ShowVideo_Item");
        idle(0);
        assertEquals(NO_PERMISSION, ShadowToast.getTextOfLatestToast());
        // A refused video sends no code to the game.
        assertTrue(NativeGame.RECEIVED.isEmpty());
    }

    @Test
    public void afterSplashBannerShowsAdAndLogsEvents() throws InterruptedException {
        StarsMainActivity main = afterSplash().get();
        // The image at id 0 loads asynchronously; awaiting it also runs the posted exposure
        // callback.
        ImageLoads.await(main.findViewById(0));
        assertEquals("Banner sample title", ((TextView) main.findViewById(3)).getText().toString());
        assertEquals("Banner sample description", ((TextView) main.findViewById(2)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(0)).getDrawable());
        View container = (View) main.findViewById(3).getParent();
        // Half the screen height, then divided by eight, in integer division: a 1920-pixel screen
        // gives 1920/2/8 = 120.
        assertEquals(main.getResources().getDisplayMetrics().heightPixels / 2 / 8, container.getLayoutParams().height);
        ((View) ReflectionHelpers.getField(main, "Bg")).performClick();
        List<String> logged = ShadowLog.getLogsForTag("MrN").stream().map(l -> l.msg).toList();
        assertTrue(logged.contains("onADExposed: "));
        assertTrue(logged.contains("onADClicked: "));
    }

    @Test
    public void bannerReloadsEveryThirtySecondsOnOneTimer() {
        StarsMainActivity main = afterSplash().get();
        ViewGroup oldContainer = (ViewGroup) main.findViewById(3).getParent();
        // After 30 seconds the old ad is destroyed once, its container is emptied and a new
        // container holds the new title.
        idle(30);
        assertEquals(1, bannerDestroys());
        assertEquals(0, oldContainer.getChildCount());
        TextView title = main.findViewById(3);
        assertNotSame(oldContainer, title.getParent());
        assertEquals("Banner sample title", title.getText().toString());
        idle(30);
        // A second period adds exactly one more destroy. A second running timer would add more.
        assertEquals(2, bannerDestroys());
    }

    @Test
    public void videoFlagsRewardTheGameWithTheirCode() {
        afterSplash();
        for (String flag : new String[] {"ShowVideo_InfoChara", "ShowVideo_Item", "ShowVideo_Exp"}) {
            StarsMainActivity.MrNCallJava(flag);
            idle(0);
        }
        // The three flags reward the codes 1, 2 and 4, in the order they were sent.
        assertEquals(Arrays.asList(1, 2, 4), NativeGame.RECEIVED);
    }

    @Test
    public void otherFlagsAndNoNetwork() {
        StarsMainActivity main = afterSplash().get();
        StarsMainActivity.MrNCallJava("start");
        // "start" is only logged under tag "Mr.N" and sends no code.
        assertTrue(ShadowLog.getLogsForTag("Mr.N").stream().anyMatch(l -> l.msg.endsWith("start")));
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ShowVideo_Exp sends no code and shows no toast; only Quit's 50
        // reaches the game.
        shadowOf(network).setActiveNetworkInfo(null);
        StarsMainActivity.MrNCallJava("ShowVideo_Exp");
        idle(0);
        StarsMainActivity.MrNCallJava("Quit");
        assertEquals(Arrays.asList(50), NativeGame.RECEIVED);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void resumeResumesBannerAndTellsListenerDestroyReleasesItAndStopsReloads() {
        ActivityController<StarsMainActivity> controller = afterSplash();
        int[] told = {0};
        controller.get().setOnResumeListener(() -> told[0]++);
        // One pause and resume calls the listener once and logs a resume of the banner ad.
        controller.pause().resume();
        assertEquals(1, told[0]);
        assertTrue(ShadowLog.getLogsForTag("NativeUnifiedADData").stream()
                .anyMatch(l -> l.msg.equals("resume YOUR_NATIVE_BANNER_POS_ID")));
        controller.pause().stop().destroy();
        assertEquals(1, bannerDestroys());
        // After destroy, another 30 seconds gives no further destroy, so the reload timer is no
        // longer running.
        idle(30);
        assertEquals(1, bannerDestroys());
    }
}
