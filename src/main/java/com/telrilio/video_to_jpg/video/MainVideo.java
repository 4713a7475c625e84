/*
 * Fills the video page, page 0, with every video the media store lists, showing display names in
 * getSortVideo order; rows get no tap handler here.
 */
package com.telrilio.video_to_jpg.video;

import android.provider.MediaStore.Video.Media;
import android.widget.ListView;

import com.telrilio.video_to_jpg.base.MainBase;

/** The phone's videos, newest first. */
public class MainVideo extends MainBase {

	public MainVideo() {
		super(0);
	}

	@Override
	protected void showList(ListView list) {
		showMedia(list, getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DISPLAY_NAME }, null, null, getSortVideo()));
	}
}
