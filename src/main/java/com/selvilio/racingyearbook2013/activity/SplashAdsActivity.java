/*
 * Shows an ad in a splash layout with a close button that finishes the screen. The button sits in
 * a static field so BaseActivity's ad listener can reveal it through showCloseImage once the ad
 * loads; a failed load finishes the screen instead.
 */
package com.selvilio.racingyearbook2013.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.ads.BaseActivity;

public class SplashAdsActivity extends BaseActivity {
	private LinearLayout splashAdsLayout;
	private static ImageView closeImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_ads);
		closeImg = (ImageView) findViewById(R.id.close_btn);
		this.splashAdsLayout = (LinearLayout) findViewById(R.id.splash_ads_layout);
		setAdLister(splashAdsLayout, getResources().getString(R.string.dfp_splash_ads_unit), true);
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SplashAdsActivity.this.finish();
			}
		});
		
	}
	
	@Override
	public void onDestroy() {
		// The static button must not keep this screen alive once it is gone.
		closeImg = null;
		super.onDestroy();
	}

	@Override
	public String getScreenName() {
		return null;
	}
	
	/**
	 * Does nothing when no splash screen has set the field, for example after onDestroy cleared
	 * it.
	 */
	public static  void showCloseImage(){
		if(closeImg != null)
			closeImg.setVisibility(View.VISIBLE);
		
	}
	
}
