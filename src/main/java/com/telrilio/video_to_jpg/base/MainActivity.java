/*
 * Launcher activity that starts the StartApp SDK, shows the ad banner, starts SetupService,
 * restores the last selected page, runs the rating prompt and shows the privacy policy on first
 * launch. Its back handling first lets the current MainBase fragment close a submenu, then
 * requires a second press to exit.
 */
package com.telrilio.video_to_jpg.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.kobakei.ratethisapp.RateThisApp;
import com.telrilio.video_to_jpg.R;
import com.telrilio.video_to_jpg.image.MainImage;
import com.telrilio.video_to_jpg.service.SetupService;
import com.telrilio.video_to_jpg.util.MyUtils;
import com.telrilio.video_to_jpg.video.MainVideo;
import com.startapp.android.publish.StartAppSDK;

import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {
    /**
     * Created on the main thread, so the reset runnable below runs there and needs no locking on
     * isExitFirst.
     */
    private Handler mHandler = new Handler();
    private boolean isExitFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, "000000000", true);
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        showAds();
        startService(new Intent(this, SetupService.class));
        lastViewedPage();
        rate();

        // Show the privacy policy only on first launch
        if (MyUtils.getPrefBoolean(this, "vtp_show_privacy_policy", true)) {
            // The flag is written before the dialog is shown, so it is cleared even if the user
            // leaves without dismissing it.
            MyUtils.putPrefBoolean(this, "vtp_show_privacy_policy", false);
            MyUtils.showPrivacyPolicy(MainActivity.this);
        }
    }

    protected void rate() {
        RateThisApp.Config config = new RateThisApp.Config(5, 8);
        RateThisApp.init(config);
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    private void lastViewedPage() {
        // Reads the index stored under SELECTED_PAGE, defaulting to 0 for the video page; 1 opens
        // the image page, and any other value changes no page.
        int lastFragment = MyUtils.getPrefInt(this, "SELECTED_PAGE", 0);
        switch (lastFragment) {
            case 0:
                changePage(new MainVideo());
                break;
            case 1:
                changePage(new MainImage());
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // If the fragment in R.id.main is a MainBase and hideSubMenu returns true, that press is
        // used up and the exit logic below is skipped.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main);
        if (fragment instanceof MainBase) {
            MainBase base = (MainBase) fragment;
            if (base.hideSubMenu()) {
                return;
            }
        }
        // Requires a second back press within 3 seconds to exit
        if(isExitFirst){
            isExitFirst = false;
            Toast.makeText(MainActivity.this,R.string.press_again_to_exit,Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExitFirst = true;
                }
            }, TimeUnit.SECONDS.toMillis(3));
        } else {
            // Drops the pending reset before leaving so it cannot fire after the second press.
            mHandler.removeCallbacksAndMessages(null);
            super.onBackPressed();
        }
    }
}
