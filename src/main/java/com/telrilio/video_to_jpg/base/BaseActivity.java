/*
 * Shared base for the app's activities. onCreate applies the orientation and keep-screen-on
 * choices held in MySettings, hides any action bar and lets the soft keyboard resize the window.
 * changePage swaps fragments in R.id.main, and showAds fills R.id.adView with one banner.
 */
package com.telrilio.video_to_jpg.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telrilio.video_to_jpg.R;
import com.telrilio.video_to_jpg.app.MySettings;
import com.startapp.android.publish.banner.Banner;

public class BaseActivity extends Activity {

	/**
	 * Static, so one value is shared by every activity in the process rather than held per
	 * instance.
	 */
	public static boolean isSaveAsJpeg = false;
	public static boolean isSwitchNextVideo = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MySettings.isPortraitMode)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(MySettings.isSleepMode)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * Replaces whatever occupies R.id.main without adding to the back stack, so Back does not
	 * return to the previous page; a null page is ignored.
	 */
	protected void changePage(Fragment page) {
		if (page == null)
			return;
		Log.i("changePage", page.getClass().getSimpleName());
		getFragmentManager().beginTransaction().replace(R.id.main, page).commit();
	}

	public void showAds() {

		// Requires the current layout to contain R.id.adView, which is made visible before any
		// banner exists.
		final RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
		adView.setVisibility(View.VISIBLE);
		final RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bannerParameters.addRule(RelativeLayout.CENTER_VERTICAL);

		final AdView admob = new AdView(this);
		admob.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		admob.setAdSize(AdSize.SMART_BANNER);

		AdRequest request = new AdRequest.Builder().build();

		// Falls back to a StartApp banner when AdMob fails to load
		admob.setAdListener(new AdListener() {
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// The child-count check keeps the container to a single banner: whichever callback
				// fires first wins, and a later AdMob load or failure adds nothing. It also stops
				// the same AdView from being added again on a later load while it already has a
				// parent.
				if (adView.getChildCount() < 1) {
					Banner banner = new Banner(BaseActivity.this);
					adView.addView(banner, bannerParameters);
				}
			}

			public void onAdLoaded() {
				super.onAdLoaded();
				if (adView.getChildCount() < 1) {
					adView.addView(admob, bannerParameters);
				}
			}
		});

		admob.loadAd(request);
	}

}
