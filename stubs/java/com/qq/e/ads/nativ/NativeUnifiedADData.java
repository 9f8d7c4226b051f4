// Stand-in for the ad SDK's native ad data (the ad service is not rebuilt). The ad server can't be
// had: served ads come from the properties file named by the system property gdt.ads, which holds
// <position id>.title, .desc, .img and .icon (image paths relative to that file). A position
// without a title has no ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

public class NativeUnifiedADData {
    private final Properties ads;
    private final File folder;
    private final String posId;
    private NativeADEventListener listener;

    private NativeUnifiedADData(Properties ads, File folder, String posId) {
        this.ads = ads;
        this.folder = folder;
        this.posId = posId;
    }

    /** The ad that the ads file serves for the position, or null. */
    public static NativeUnifiedADData served(String posId) {
        String name = System.getProperty("gdt.ads");
        if (name == null) {
            return null;
        }
        File file = new File(name);
        Properties ads = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            ads.load(in);
        } catch (IOException e) {
            return null;
        }
        return ads.getProperty(posId + ".title") == null ? null
                : new NativeUnifiedADData(ads, file.getAbsoluteFile().getParentFile(), posId);
    }

    public String getTitle() {
        return ads.getProperty(posId + ".title");
    }

    public String getDesc() {
        return ads.getProperty(posId + ".desc");
    }

    public String getImgUrl() {
        return path("img");
    }

    public String getIconUrl() {
        return path("icon");
    }

    private String path(String key) {
        String value = ads.getProperty(posId + "." + key);
        return value == null ? null : new File(folder, value).getPath();
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
            List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onADClicked();
                }
            });
        }
        container.post(() -> {
            if (listener != null) {
                listener.onADExposed();
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        Log.d("NativeUnifiedADData", "destroy " + posId);
        listener = null;
    }

    public void resume() {
        Log.d("NativeUnifiedADData", "resume " + posId);
    }
}
