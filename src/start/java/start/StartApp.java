// The start: runs the app as Android would, with Robolectric as the host. It is no test; run it as
//   mvn test -Dtest=StartApp [-Dgdt.ads=FILE] [-Dgrant=none|PERMISSION,...] [-Dflags=ShowVideo_Item,Quit]
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import game.NativeGame;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.co.zenrerix.hunter.StarsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs under Robolectric with NativeGame as the shadow of StarsMainActivity, so codes the activity
 * passes to MrNCallC are logged and collected in NativeGame.RECEIVED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.class)
public class StartApp {
    /**
     * Number of toasts already printed, so printToast prints a toast only once, when the shown
     * count has grown past it.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard output, so the app's own logs appear between
        // the lines this run prints.
        ShadowLog.stream = System.out;
        // Keeps a -Dgdt.ads value and otherwise points at the sample ads file;
        // NativeUnifiedADData.served reads this property on each load.
        System.setProperty("gdt.ads", System.getProperty("gdt.ads", "stubs/ads.properties"));
        // Holds short permission names. With -Dgrant=none nothing matches, so every asked
        // permission is denied.
        List<String> grant = Arrays.asList(System.getProperty("grant",
                "READ_PHONE_STATE,WRITE_EXTERNAL_STORAGE,ACCESS_FINE_LOCATION").split(","));
        Application app = RuntimeEnvironment.getApplication();
        // Takes the launcher entry from the manifest, so the activity to start comes from the
        // package and not from this code.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowActivity host = shadowOf(main);

        // Null when the activity asked for no permissions while being set up.
        ShadowActivity.PermissionsRequest request = host.getLastRequestedPermission();
        if (request != null) {
            String[] asked = request.requestedPermissions;
            int[] results = new int[asked.length];
            for (int i = 0; i < asked.length; i++) {
                // Compares only the part after the last dot:
                // "android.permission.ACCESS_FINE_LOCATION" becomes "ACCESS_FINE_LOCATION" and is
                // looked up in the grant list.
                boolean granted = grant.contains(asked[i].substring(asked[i].lastIndexOf('.') + 1));
                if (granted) {
                    // Also grants at the application, so later permission checks in the app agree
                    // with the result array.
                    shadowOf(app).grantPermissions(asked[i]);
                }
                results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                System.out.println("permission " + asked[i] + (granted ? ": granted" : ": denied"));
            }
            main.onRequestPermissionsResult(request.requestCode, asked, results);
            // Prints a toast the activity may have shown while handling the answer.
            printToast();
        }

        ShadowActivity.IntentForResult splashStart; // the permission dialog's own start is passed over
        // Skips started-for-result intents without a component, and stops at the first explicit
        // one or at null.
        do {
            splashStart = host.getNextStartedActivityForResult();
        } while (splashStart != null && splashStart.intent.getComponent() == null);
        if (splashStart == null) {
            System.out.println("splash: not started");
        } else {
            // Builds the splash from the intent the main activity sent, so it sees that intent's
            // extras.
            Activity splash = Robolectric.buildActivity(Class.forName(splashStart.intent.getComponent()
                    .getClassName()).asSubclass(Activity.class), splashStart.intent).setup().get();
            // Runs the ad loader's posted callback before the countdown is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Steps at most ten one-second ticks and stops early once the splash finishes itself.
            for (int second = 0; second < 10 && !splash.isFinishing(); second++) {
                TextView label = ReflectionHelpers.getField(splash, "countdownText");
                System.out.println("splash label: " + label.getText());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            System.out.println("splash finished: " + shadowOf(splash).getResultCode());
            // Returns the splash's result to the main activity, together with the intent that
            // started it.
            host.receiveResult(splashStart.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        }
        // Runs what handling the splash result posted before the first banner is printed.
        shadowOf(Looper.getMainLooper()).idle();
        printBanner(main);
        // Moves the clock 30 seconds, so the second print shows the banner after one reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        printBanner(main);

        // Without -Dflags the split gives one empty string, which the isEmpty check skips.
        for (String flag : System.getProperty("flags", "").split(",")) {
            if (!flag.isEmpty()) {
                System.out.println("game sends " + flag);
                StarsMainActivity.MrNCallJava(flag);
                // Runs the callbacks the video ad posts, so any code it sends arrives before the
                // toast check.
                shadowOf(Looper.getMainLooper()).idle();
                printToast();
            }
        }
        System.out.println("game received: " + NativeGame.RECEIVED);
    }

    private void printToast() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printBanner(Activity main) {
        // The views with ids 3 and 2 hold the banner title and description; a null title means no
        // banner has been built.
        TextView title = main.findViewById(3);
        TextView desc = main.findViewById(2);
        System.out.println(title == null ? "banner: none"
                : "banner: " + title.getText() + " / " + desc.getText());
    }
}
