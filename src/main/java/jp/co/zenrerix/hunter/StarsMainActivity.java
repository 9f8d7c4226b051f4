/*
 * Main game activity on the Cocos2d-x base that wires ad display and analytics around the game.
 * onCreate starts analytics and checks runtime permissions; once the required ones are granted, it
 * launches GDTSplashActivity for a result, and a "splashFinish" result triggers InitRewardAD and
 * the first bottom banner load. The banner then reloads every 30 seconds through
 * bannerRefreshHandler until onDestroy. Game requests arrive at the static MrNCallJava, which
 * reaches this instance through the static activity field. Reward flags store a code in RewardNum
 * and load a video that shows itself on load, and its reward callback sends that code back through
 * the native MrNCallC.
 */
package jp.co.zenrerix.hunter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.raldarel.android.angel.R;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.obriren.android.dwtd2.Constants;
import com.obriren.android.dwtd2.GDTSplashActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;


@SuppressLint("ResourceAsColor") 
public class StarsMainActivity extends Cocos2dxActivity
{
	private RewardVideoAD rewardVideoAD1;
	private NativeUnifiedAD mAdManager;
	private NativeUnifiedADData mAdData;
	private TextView text;
	private TextView text_01;
	private AQuery mAQuery;
	private NativeAdContainer mContainer;
	private MediaView mMediaView;
	private ImageView mImagePoster;
	private ImageView image;
	private ImageView icon;
	private ImageView Bg;
	private OnResumeListener onResumeListener = null;
	/**
	 * Code of the pending reward (1, 2 or 4 from MrNCallJava_). MrNReward reads it when the video
	 * grants its reward, so a newer request made before that overwrites it.
	 */
	private static int RewardNum = 0;
	private int mwidth;
	private int mheight;
	/**
	 * Request code for the splash. The splash also passes this number as its result code, but
	 * onActivityResult checks only the request code and the extra.
	 */
	private static final int SPLASH_CODE = 147536901;

	private static final int REQUEST_PERMISSIONS_CODE = 0x64;
    /**
     * Starts true in onCreate and becomes false only when the permission request is denied; while
     * it is false, reward flags show a toast instead of loading a video.
     */
    private boolean isPermissionOk;
    private List<String> mNeedRequestPMSList = new ArrayList<String>();

	protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    public interface OnResumeListener {
        public void onResume();
    }
    public void setOnResumeListener(OnResumeListener listener) {
        onResumeListener = listener;
    }

    @Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		isPermissionOk = true;
		
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mwidth = dm.widthPixels;
		mheight = dm.heightPixels / 2;
		// Either starts the splash directly or defers it to onRequestPermissionsResult.
		checkAndRequestPermissions();//判断权限

		// Lets the static MrNCallJava reach this instance.
		activity = this;
		// 程序启动统计
        UMConfigure.init(this, null, null,UMConfigure.DEVICE_TYPE_PHONE,null);
	}

	/**
	 * Only creates the reward video object. Loading happens in MrNCallJava_, which calls loadAD on
	 * rewardVideoAD1 and so relies on this method having run after the splash returned.
	 */
	private void InitRewardAD() 
	{
		//初始化rewardVideoAD
        rewardVideoAD1 = new RewardVideoAD(this,Constants.APPID,Constants.IEGRewardVideoADPosID1,new RewardVideoADListener() {
			public void onVideoComplete() {           }
			public void onADClose() {           }
			public void onADClick() {           }
			// The ad is shown as soon as it loads, so each loadAD call leads straight to playback.
			public void onADLoad() {
				if(rewardVideoAD1!= null)
				{
					rewardVideoAD1.showAD();
				}
			}
			public void onADShow() {           }
			// Reports the code stored in RewardNum to native code.
			public void onReward() {
				MrNReward();
			}
			public void onError(AdError adError) {           }

			public void onVideoCached() {
			}

			public void onADExpose() {
			}
        });
	}
	
	private void createGDTSplash()
	{
		Intent intent = new Intent();
		intent.setClass(this, GDTSplashActivity.class);
	    // The reply comes back in onActivityResult under SPLASH_CODE.
	    startActivityForResult(intent, SPLASH_CODE);  //需要返回结果
	}
	
	/**
	 * Replaces the current banner by destroying the old ad data and emptying and removing the old
	 * container before a new container is built.
	 */
	private void My_bannerLoad(final int x,final int y)
	{
		if(mAdData != null)
		{
			mAdData.destroy();
		}
		if(mContainer!=null)
		{
			mContainer.removeAllViews();
			((ViewGroup) mContainer.getParent()).removeView(mContainer);
		}
		// buildBannerViews reassigns mContainer, Bg and mAQuery, so the old container has to be
		// removed first; initAd later binds the ad to the new views.
		buildBannerViews(x, y);
		mAdManager = new NativeUnifiedAD(this,Constants.APPID,Constants.NativeBannerZiXuanRan,new NativeADUnifiedListener(){

			@Override
			public void onADLoaded(List<NativeUnifiedADData> arg0) {
				mAdData = arg0.get(0); 
				initAd(mAdData);
			}

			@Override
			public void onNoAD(AdError arg0) {
				
			}
			
		});
		mAdManager.loadData(1);
		// Only the first load starts the timer. After that the handler re-arms itself on each
		// tick, so a second timer never starts.
		if(isFirstShowBanner){
			isFirstShowBanner = false;
			SetBannerRefresh(30);
		}
	}
	
	private void initAd(NativeUnifiedADData ad){
		renderAdUi(ad);
		List<View> clickableViews = new ArrayList<View>();
		// Bg, the black background strip, is the only clickable view given to the SDK.
		clickableViews.add(Bg);

		ad.bindAdToView(this, mContainer, null,clickableViews);

		ad.setNativeAdEventListener(new NativeADEventListener() {
	        @Override
	        public void onADExposed() {
	            Log.d(TAG, "onADExposed: ");
	        }

	        @Override
	        public void onADClicked() {
	            Log.d(TAG, "onADClicked: ");
	        }

	        @Override
	        public void onADError(AdError error) {
	            Log.d(TAG, "onADError error code :"
	                + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
	        }

	        @Override
	        public void onADStatusChanged() {
	            Log.d(TAG, "onADStatusChanged: ");
	        }
	    });
	}

	private void renderAdUi(NativeUnifiedADData ad){
		// Ids 0, 2 and 3 are assigned in buildBannerViews; both places must agree.
		mAQuery.id(0).image(ad.getIconUrl(), false, true);
		// Id 2 is the bottom text line and gets the description; id 3 is the top line and gets the
		// title.
		mAQuery.id(2).text(ad.getDesc());
		mAQuery.id(3).text(ad.getTitle());
	}
	
	private void buildBannerViews(int x,int y){
		// The banner is full width and mheight/8 tall at the bottom left; on a 1080x1920 screen
		// mheight is 960, so the strip is 120 pixels high.
		FrameLayout.LayoutParams params = new   
				FrameLayout.LayoutParams(FrameLayout. LayoutParams.MATCH_PARENT, mheight/8);// 设置悬浮控件的宽高  
        params.gravity = Gravity.BOTTOM | Gravity.LEFT ;// 设置在底部显示  
        mContainer = new NativeAdContainer(this);   
        getWindow().addContentView(mContainer, params);
        FrameLayout.LayoutParams par = new   
				FrameLayout.LayoutParams(FrameLayout. LayoutParams.MATCH_PARENT, mheight/8);// 设置悬浮控件的宽高  
        par.gravity = Gravity.TOP | Gravity.CENTER;
        Bg = new ImageView(this);
        Bg.setBackgroundColor(ContextCompat.getColor(this, R.color.mrnblack));
        mContainer.addView(Bg, par);
        
        FrameLayout.LayoutParams params_icon = new   
				FrameLayout.LayoutParams(mheight/11, mheight/11);// 设置悬浮控件的宽高  
        params_icon.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        icon = new ImageView(this);
        params_icon.setMargins((mwidth/5/6), 0, 0 , 0);
        icon.setId(0);
        mContainer.addView(icon, params_icon);
        
        FrameLayout.LayoutParams params_text = new   
				FrameLayout.LayoutParams((mwidth*(5)/6), mheight/8/3);// 设置悬浮控件的宽高  
        params_text.gravity = Gravity.RIGHT | Gravity.BOTTOM ;
        text = new TextView(this);
        text.setId(2);
        text.setTextSize (TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(android.graphics.Color.WHITE);
        params_text.setMargins(0, mheight/40, 5, 0);
        mContainer.addView(text, params_text);
        
        FrameLayout.LayoutParams params_text_01 = new   
				FrameLayout.LayoutParams((mwidth*(5)/6), mheight/8/3);// 设置悬浮控件的宽高  
        params_text_01.gravity = Gravity.RIGHT | Gravity.TOP ;
        text_01 = new TextView(this);
        text_01.setId(3);
        text_01.setTextSize (TypedValue.COMPLEX_UNIT_SP, 14);
        text_01.setTextColor(android.graphics.Color.WHITE);
        params_text_01.setMargins(0, mheight/32, 5, 0);
        mContainer.addView(text_01, params_text_01);
		// Rebuilt over the new container on every reload so that renderAdUi's id lookups reach the
		// new views.
		mAQuery = new AQuery(mContainer);
		
		
        	
	}
	
    /**
     * Delay in seconds between banner reloads, stored so that each tick re-arms with the same
     * value.
     */
    int BannerRefreshTime = 0;
    boolean isFirstShowBanner = true;
    public void SetBannerRefresh(int time)
    {
    	BannerRefreshTime = time;
    	Message msg = Message.obtain();
    	// Seconds become milliseconds: 30 gives 30000.
    	bannerRefreshHandler.sendMessageDelayed(msg, time*1000);
    }
	Handler bannerRefreshHandler = new Handler(){
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("MrN", "-------------------Handler");
		
		// Re-arms before reloading, so the cycle repeats every BannerRefreshTime seconds until
		// onDestroy removes pending messages.
		SetBannerRefresh(BannerRefreshTime);
		My_bannerLoad(0,0);
	}
};
	@Override
	protected void onDestroy() {
		// The banner timer stops and the ad data is released before the activity is torn down; the
		// ad data is null if no banner ever loaded.
		bannerRefreshHandler.removeCallbacksAndMessages(null);
		if(mAdData != null){
			mAdData.destroy();
		}
		super.onDestroy();
	}

	@Override
    protected void onPause() {
        MobclickAgent.onPause(this);// 回调onPause()
        super.onPause();
    }
	@Override
    protected void onResume() {
        MobclickAgent.onResume(this);// 回调onResume()
        // Resumes the current banner ad data when there is one.
        if(mAdData != null){
        	mAdData.resume();
		}
        if(onResumeListener != null){
        	onResumeListener.onResume();
        }
        super.onResume();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only a "splashFinish" extra starts the reward video setup and the banner; the splash
	    // sets it on each of its exit paths.
	    if(requestCode == SPLASH_CODE){//判断返回结果是哪个Activity的参数
	    	Bundle bd = data.getExtras();
	    	String key = bd.getString("result");//获取Bundle中的String值
	    	if( key != null && key.equals("splashFinish") )
	    	{
	    		InitRewardAD();
	    		My_bannerLoad(0,0);
	    	}
	    }
	}
	
	public void MrNCallToas(String message)
	{
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Static entry point that forwards to the instance that onCreate stores in activity.
	 */
	public static void MrNCallJava(String flag)
	{
		((StarsMainActivity)activity).MrNCallJava_(flag); 
	}
	
	public void MrNCallJava_(String flag)
	{
		// Each reward flag needs an available network. It then stores its code before loadAD so
		// the later reward reports it: InfoChara gives 1, Item gives 2 and Exp gives 4.
		if(flag.equals("ShowVideo_InfoChara") && isNetworkConnected(activity))
		{
			RewardNum = 1;
			if(isPermissionOk){
				rewardVideoAD1.loadAD();
			}
			else{
				MrNCallToas("您未赋予权限，无法展示广告");
			}
		}
		if(flag.equals("ShowVideo_Item") && isNetworkConnected(activity))
		{
			RewardNum = 2;
			if(isPermissionOk){
				rewardVideoAD1.loadAD();
			}
			else{
				MrNCallToas("您未赋予权限，无法展示广告");
			}
		}
		if(flag.equals("ShowVideo_Exp") && isNetworkConnected(activity))
		{
			RewardNum = 4;
			if(isPermissionOk){
				rewardVideoAD1.loadAD();
			}
			else{
				MrNCallToas("您未赋予权限，无法展示广告");
			}
		}
		if(flag.equals("start"))
		{
			Log.d("Mr.N", "-------------------start");
		}
		if(flag.equals("Quit"))
		{
			// Quit sends code 50 to native code.
			MrNCallC(50);
		}
	}
	
	
	public static void MrNReward()
	{
		StarsMainActivity.MrNCallC(RewardNum);
	}
	
	public static native void MrNCallC(int code);// C++函数
	
    /**
     * Returns false when the context is null or there is no active network; otherwise returns
     * whether the active network is available.
     */
    public static boolean isNetworkConnected(Context context) {  
        if (context != null) {  
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
            if (mNetworkInfo != null) {  
                return mNetworkInfo.isAvailable();  
            }  
        }  
        return false;  
    }  
    private void checkAndRequestPermissions() {
        // Only permissions not yet granted are collected, so the request lists only what is
        // missing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // With nothing missing, the splash starts now; otherwise it waits for the permission
        // result.
        if(mNeedRequestPMSList.size() == 0){
        	createGDTSplash();
        } else {
            String[] temp = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(temp);
            ActivityCompat.requestPermissions(this, temp, REQUEST_PERMISSIONS_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CODE:
                // Only phone state and storage are required, so a denied location permission still
                // starts the splash. On denial the splash never launches, so InitRewardAD and the
                // banner never run, and isPermissionOk turns false.
                if (hasNecessaryPMSGranted()) {
                    createGDTSplash();
                } else {
                	MrNCallToas("缺少权限，游戏部分功能可能失效");
                	isPermissionOk = false;
                }
                break;
        }
    }
    private boolean hasNecessaryPMSGranted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
	           ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ;
    }
	public String TAG = "MrN";
	
	protected AQuery $;
	
	/**
	 * Set in onCreate and read by MrNCallJava, and by MrNCallJava_ for the network check.
	 */
	public static Activity activity ;
}
