package com.telrilio.video_to_jpg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telrilio.video_to_jpg.app.MySettings;
import com.telrilio.video_to_jpg.base.BaseActivity;
import com.telrilio.video_to_jpg.util.MyUtils;

/**
 * Loads the saved settings, under the keys that the sub menu of MainBase stores them with, then
 * stops itself.
 */
public class SetupService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MySettings.isPortraitMode = MyUtils.getPrefBoolean(this, "PORTRAIT_MODE", false);
		MySettings.isSleepMode = MyUtils.getPrefBoolean(this, "SLEEP_MODE", false);
		BaseActivity.isSaveAsJpeg = MyUtils.getPrefBoolean(this, "SAVE_AS_JPEG", false);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
