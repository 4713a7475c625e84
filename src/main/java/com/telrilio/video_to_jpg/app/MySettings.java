package com.telrilio.video_to_jpg.app;

/**
 * Display settings of the process. SetupService loads them from the preferences and the sub menu
 * of the main pages changes them; BaseActivity applies them when an activity is created.
 */
public class MySettings {

	public static boolean isPortraitMode = false;
	public static boolean isSleepMode = false;
}
