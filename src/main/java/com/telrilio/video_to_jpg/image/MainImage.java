/*
 * Fills the GIF page, stored as page 1, from the media store. It keeps only rows whose MIME type
 * is image/gif, in getSortImages order, each showing its display name. A tap opens
 * TakePicturesFromGifActivity with the row's file path.
 */
package com.telrilio.video_to_jpg.image;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrilio.video_to_jpg.base.MainBase;
import com.telrilio.video_to_jpg.base.TakePicturesFromGifActivity;

/** The phone's GIFs, newest first. A tap opens the GIF screen with the file's path. */
public class MainImage extends MainBase {

	public MainImage() {
		super(1);
	}

	@Override
	protected void showList(ListView list) {
		// _ID is required by the cursor adapter; DATA is fetched only for the tap handler.
		showMedia(list, getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DISPLAY_NAME, Media.DATA },
				Media.MIME_TYPE + " = ?", new String[] { "image/gif" }, getSortImages()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cursor adapter returns its cursor moved to the tapped row.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), TakePicturesFromGifActivity.class);
				intent.putExtra("EXTRA_INDEX", cursor.getString(cursor.getColumnIndex(Media.DATA)));
				startActivity(intent);
			}
		});
	}
}
