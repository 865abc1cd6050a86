/*
 * Adds an ad banner to a screen's layout and keeps it in step with the activity lifecycle.
 * Subclasses call setAdLister with a target layout and ad unit; the listener reveals the splash
 * close button when an ad loads and, for splash screens only, finishes the activity when loading
 * fails. onPause, onResume and onDestroy forward to the ad view.
 */
package com.selvilio.racingyearbook2013.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.selvilio.racingyearbook2013.activity.SplashAdsActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public abstract class BaseActivity extends Activity {
	private PublisherAdView adView;
	private String TAG = BaseActivity.class.getSimpleName();
	private static final int SPLASH_AD_WIDTH = 300;
	private static final int SPASH_AD_HEIGHT = 250;
	/**
	 * Each call replaces adView, so only the latest banner is paused, resumed and destroyed; a
	 * null layout returns before adView is set, leaving the lifecycle methods with nothing to do.
	 */
	public void setAdLister(final LinearLayout splashAdsLayout,String adUnitId,final boolean isSpladAds) {
		if (splashAdsLayout == null) 
			return;

		adView = new PublisherAdView(this);
		adView.setAdUnitId(adUnitId);
		// Splash and ordinary banners use the same 300 by 250 size.
		AdSize bannerSize = new AdSize(SPLASH_AD_WIDTH, SPASH_AD_HEIGHT);
		adView.setAdSizes(bannerSize);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.addTestDevice("5FBBF9DB3DB4308E7494809F6F3D9882")
				.addTestDevice("9A675562A253AF555BD8A143C637E4CF")
				.build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.d(TAG, "In onAdLoaded() method of BaseActivity Spash Ad");
				// Runs for every screen, but only has an effect while a splash screen holds the
				// static close button.
				dismissSplashAds();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Log.d(TAG, "In onAdClosed() method of BaseActivity Spash Ad");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.d(TAG, "In onAdFailedToLoad() method of BaseActivity Spash Ad");
				// Only a splash screen closes itself when its ad fails
				if(isSpladAds){
					dismissSplashAdsFail();
				}
			} 

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				Log.d(TAG, "In onAdLeftApplication() method of BaseActivity Spash Ad");
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Log.d(TAG, "In onAdOpened() method of BaseActivity Spash Ad");
			}

		});
		splashAdsLayout.addView(adView);

	}

	

	protected void dismissSplashAds() {
		
		SplashAdsActivity.showCloseImage();
		
		
	}
	
	protected void dismissSplashAdsFail() {
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
 		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			// Paused before super.onPause and resumed after super.onResume, so the ad is paused
			// for the whole time the activity is not in the foreground.
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	public abstract String getScreenName();
	
}
