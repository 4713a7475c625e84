/*
 * Stand-in for the StartApp banner, which no registry here serves: a plain view that shows where
 * the banner stands.
 */
package com.startapp.android.publish.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {

	public Banner(Activity activity) {
		super(activity);
		setText("Ad banner");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setPadding(0, 24, 0, 24);
	}
}
