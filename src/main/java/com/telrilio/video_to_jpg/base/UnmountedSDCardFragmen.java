/*
 * Fragment that only inflates the fragment_unmounted layout without attaching it to its container;
 * it keeps no state and sets no listeners.
 */
package com.telrilio.video_to_jpg.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrilio.video_to_jpg.R;

public class UnmountedSDCardFragmen extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unmounted, container, false);
		return view;
	}
}
