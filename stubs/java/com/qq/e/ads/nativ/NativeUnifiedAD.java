// Stand-in for the ad SDK's native ad loader (the ad service is not rebuilt). It answers later on
// the main looper with the ad that the ads file serves for the position id, or with onNoAD.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeUnifiedADData ad = NativeUnifiedADData.served(posId);
            if (ad == null) {
                listener.onNoAD(new AdError(1, "no ad served for " + posId));
            } else {
                listener.onADLoaded(Collections.singletonList(ad));
            }
        });
    }
}
