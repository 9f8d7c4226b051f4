// Stand-in for the ad SDK's MediaView (the ad service is not rebuilt): the app only declares one.
package com.qq.e.ads.nativ;

public class MediaView {
}
