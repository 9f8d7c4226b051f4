package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;

/** The activities load their ad images through AQuery, which works on threads of its own. */
public final class ImageLoads {
    private ImageLoads() {
    }

    /**
     * Drops the loads that an earlier test left unfinished. Robolectric discarded their callbacks,
     * and AQuery would hold later loads of the same image back behind them.
     */
    public static void reset() {
        AjaxCallback.cancel();
    }

    /** Runs the main looper until the view has its image, for 5 s at most. */
    public static void await(ImageView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
