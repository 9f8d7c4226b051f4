/*
 * Holds the app id and ad position id strings that the splash and main activities pass to the ad
 * SDK constructors when they create native and reward video ads.
 */
package com.obriren.android.dwtd2;

/**
 * Demo 代码里所有的常量均定义于此，如代码位 id
 */
public class Constants {

  public static final String APPID = "YOUR_GDT_APP_ID";

  public static final String BannerPosID = "";

  public static final String SplashPosID = "";

  public static final String NativeSplashZiXuanRan = "YOUR_NATIVE_SPLASH_POS_ID";

  public static final String NativeBannerZiXuanRan = "YOUR_NATIVE_BANNER_POS_ID";

  public static final String IEGRewardVideoADPosID1 = "YOUR_REWARD_VIDEO_POS_ID";

  public static final String NativePosID = "";

  public static final String NativeExpressPosID = "";

}
