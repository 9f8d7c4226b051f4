// Stand-in for the native game (its library is not rebuilt): a Robolectric shadow of
// StarsMainActivity whose MrNCallC logs each code and keeps them in order in RECEIVED.
package game;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenrerix.hunter.StarsMainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(StarsMainActivity.class)
public class NativeGame extends ShadowActivity {
    public static final List<Integer> RECEIVED = new ArrayList<>();

    @Implementation
    protected static void MrNCallC(int code) {
        Log.d("NativeGame", "MrNCallC " + code);
        RECEIVED.add(code);
    }
}
