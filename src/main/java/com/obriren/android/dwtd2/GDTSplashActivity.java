/*
 * Shows a full-screen splash built from one native ad, then returns to the caller. onCreate
 * measures the screen, buildSplashViews lays out a container with a background, the ad image, a
 * skip button and a countdown label, and My_SplashLoad requests one ad with this activity as
 * listener. When the ad arrives, initAd binds it and renderAdUi loads its image and starts
 * countdownHandler, which decrements the shared countdown field once per second. Skip, no ad and
 * the countdown reaching zero all set the same result, with extra "result" = "splashFinish", and
 * finish; onDestroy then stops the handler and destroys the ad data.
 */
package com.obriren.android.dwtd2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.raldarel.android.angel.R;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenrerix.hunter.StarsMainActivity;

public class GDTSplashActivity extends Activity implements NativeADUnifiedListener{
	private ImageView image;
	private TextView countdownText;
	private TextView text_01;
	private ImageButton skipBtn;
	
	private AQuery mAQuery;
	private NativeUnifiedAD mAdManager;
	private NativeUnifiedADData mAdData;
	
	private NativeAdContainer mContainer;
	private MediaView mMediaView;
	private ImageView mImagePoster;
	private ImageView icon;
	private ImageView Bg;
	/**
	 * Screen width in pixels. mheight holds half the screen height, and every view size and margin
	 * below is a fraction of these two values.
	 */
	private int mwidth;
	private int mheight;
	/**
	 * Source for the countdown text. The label shows digits[countdown - 1], so countdown must stay
	 * within 1..5 while it is displayed.
	 */
	String digits = "12345"; 
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mwidth = dm.widthPixels;
		mheight = dm.heightPixels / 2;
		
        buildSplashViews(0, 5);
        
    }

    private void buildSplashViews(int x,int y){
		FrameLayout.LayoutParams params = new   
				FrameLayout.LayoutParams(FrameLayout. LayoutParams.MATCH_PARENT, FrameLayout. LayoutParams.MATCH_PARENT);// 设置悬浮控件的宽高  
        params.gravity = Gravity.CENTER;
        mContainer = new NativeAdContainer(this);  
        getWindow().addContentView(mContainer, params);
        
        FrameLayout.LayoutParams par = new   
				FrameLayout.LayoutParams(FrameLayout. LayoutParams.MATCH_PARENT, FrameLayout. LayoutParams.MATCH_PARENT);// 设置悬浮控件的宽高  
        par.gravity = Gravity.CENTER;
        Bg = new ImageView(this);
        mContainer.addView(Bg, par);
        
        FrameLayout.LayoutParams params_image = new   
				FrameLayout.LayoutParams(FrameLayout. LayoutParams.MATCH_PARENT, FrameLayout. LayoutParams.MATCH_PARENT);// 设置悬浮控件的宽高  
        params_image.gravity = Gravity.CENTER;
        image = new ImageView(this);
        // Id 1 is how renderAdUi finds this view through mAQuery.
        image.setId(1);
        mContainer.addView(image, params_image);
        

        // The skip button is mwidth/8 by mheight/14 at the top right; on a 1080x1920 screen
        // mheight is 960, which gives 135x68 pixels with a 53-pixel top margin and a 54-pixel
        // right margin.
        FrameLayout.LayoutParams par01 = new   
				FrameLayout.LayoutParams((mwidth / 8), (mheight / 14));// 设置悬浮控件的宽高  
        par01.setMargins(0, (mheight / 18), (mwidth / 20) , 0);
        par01.gravity = Gravity.TOP | Gravity.RIGHT;
        skipBtn = new ImageButton (this);
        		skipBtn.setBackgroundResource(R.drawable.ad_splash_skipbtn);
        mContainer.addView(skipBtn, par01);
        
        // The label is a fifth of the button width (27 pixels at 1080 wide) and has the same
        // height and right margin, with a slightly larger top margin (960/17 = 56), so it overlays
        // the right end of the skip button.
        FrameLayout.LayoutParams params_text = new   
				FrameLayout.LayoutParams((mwidth / 8) / 5 , (mheight / 14));// 设置悬浮控件的宽高  
        params_text.setMargins(0, (mheight / 17), (mwidth / 20) , 0);
        params_text.gravity = Gravity.TOP | Gravity.RIGHT;
        countdownText = new TextView(this);
        
        // Offset 4, length 1 shows "5", matching the starting value of countdown.
        countdownText.setText(digits.toCharArray(), 4, 1);
        
        countdownText.setTextSize (TypedValue.COMPLEX_UNIT_SP, 15);
        mContainer.addView(countdownText, params_text);
		// mAQuery searches only inside the container, and it is set up before the ad request so
		// renderAdUi can use it.
		mAQuery = new AQuery(mContainer);
		
		
		My_SplashLoad();
		
        // Skipping returns the same result as the timeout and no-ad paths, so the caller sees no
        // difference between them.
        skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GDTSplashActivity.this, StarsMainActivity.class);
				intent.putExtra("result", "splashFinish");
				setResult(147536901, intent);
				finish();
			}
		});
        

	}
    private void My_SplashLoad(){
    	
    	// Passing this activity as listener routes the outcome to onNoAD or onADLoaded below.
    	mAdManager = new NativeUnifiedAD(this,Constants.APPID,Constants.NativeSplashZiXuanRan,this);
		// Requests one ad; onADLoaded reads only the first element.
		mAdManager.loadData(1);
    }
	@Override
	public void onNoAD(AdError arg0) {
		Intent intent = new Intent(GDTSplashActivity.this, StarsMainActivity.class);
		intent.putExtra("result", "splashFinish");
		setResult(147536901, intent);
		finish();
	}

	@Override
	public void onADLoaded(List<NativeUnifiedADData> arg0) {
		// Kept in a field so onDestroy can destroy it.
		mAdData = arg0.get(0); 
		initAd(mAdData);
		
	}
	
	private void initAd(NativeUnifiedADData ad){
		renderAdUi(ad);
		List<View> clickableViews = new ArrayList<View>();
		// Bg is the only clickable view handed to the SDK; the image view and the skip button are
		// not in the list.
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
		        }
		    });
	}

	private void renderAdUi(NativeUnifiedADData ad){
		mAQuery.id(1).image(ad.getImgUrl(), false, true);
		
		// The countdown starts only here, so the five seconds run from when the ad arrives, not
		// from onCreate.
		scheduleCountdownTick();
		
	}
	public void scheduleCountdownTick()
	{
		Message msg = Message.obtain();
    	// One tick per second. Each tick schedules the next while countdown stays above zero.
    	countdownHandler.sendMessageDelayed(msg, 1000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown, which would otherwise tick on after a skip.
		countdownHandler.removeCallbacksAndMessages(null);
		if(mAdData != null){
			mAdData.destroy();
		}
	}
	/**
	 * Shared with countdownHandler; starts at 5 to match the initial label.
	 */
	int countdown = 5;
	public String TAG = "M";
	// Countdown ticking once per second; closes the splash when it reaches zero
	Handler countdownHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("MrN", "-------------------Handler");
			
			// Trace: on the first tick 5 becomes 4 and the label shows digits[3] = '4'; the fourth
			// tick reaches 1 and shows '1'; the fifth tick reaches 0 and finishes, about five
			// seconds after the ad loaded.
			countdown--;
			if(countdown == 0){
				Intent intent = new Intent(GDTSplashActivity.this, StarsMainActivity.class);
				intent.putExtra("result", "splashFinish");
				setResult(147536901, intent);
				finish();
			}else if(countdown > 0){
				
				countdownText.setText(digits.toCharArray(), (countdown - 1), 1);
				scheduleCountdownTick();	
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for Back and Home marks the event as handled and skips the default
		// handling, so the splash is left only through skip, no ad or the countdown.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_HOME :
			return true;		
		}
		return super.onKeyDown(keyCode, event);
	}
}
