package com.telrilio.video_to_jpg.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.telrilio.video_to_jpg.R;
import com.telrilio.video_to_jpg.app.MySettings;
import com.telrilio.video_to_jpg.image.MainImage;
import com.telrilio.video_to_jpg.util.MyUtils;
import com.telrilio.video_to_jpg.video.MainVideo;

/**
 * A main page: its list, and the sub menu that switches pages, opens the app chooser and changes
 * the settings. The page shown is stored as SELECTED_PAGE for the next start.
 */
public abstract class MainBase extends BaseFragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private final int mPage;
	private View mSubMenu;

	protected MainBase(int page) {
		mPage = page;
	}

	/** Fills the list; called only while external storage is mounted. */
	protected abstract void showList(ListView list);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		MyUtils.putPrefInt(getActivity(), "SELECTED_PAGE", mPage);
		mSubMenu = view.findViewById(R.id.subMenu);
		for (int id : new int[] { R.id.menu, R.id.videos, R.id.images, R.id.apps })
			view.findViewById(id).setOnClickListener(this);
		setUpCheckBox(view, R.id.portrait, MySettings.isPortraitMode);
		setUpCheckBox(view, R.id.sleep, MySettings.isSleepMode);
		setUpCheckBox(view, R.id.saveJpeg, BaseActivity.isSaveAsJpeg);

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showList((ListView) view.findViewById(R.id.list));
		} else {
			changePageContainer(new UnmountedSDCardFragmen());
		}
		return view;
	}

	/** Lists the display names of the media in the cursor. */
	protected void showMedia(ListView list, Cursor media) {
		list.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, media,
				new String[] { MediaStore.MediaColumns.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
	}

	private void setUpCheckBox(View view, int id, boolean checked) {
		CheckBox checkBox = (CheckBox) view.findViewById(id);
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// SetupService reads these keys at the next start.
		String key;
		switch (button.getId()) {
			case R.id.portrait:
				MySettings.isPortraitMode = checked;
				key = "PORTRAIT_MODE";
				break;
			case R.id.sleep:
				MySettings.isSleepMode = checked;
				key = "SLEEP_MODE";
				break;
			default:
				BaseActivity.isSaveAsJpeg = checked;
				key = "SAVE_AS_JPEG";
				break;
		}
		MyUtils.putPrefBoolean(getActivity(), key, checked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu:
				mSubMenu.setVisibility(mSubMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.videos:
				changePage(new MainVideo());
				break;
			case R.id.images:
				changePage(new MainImage());
				break;
			case R.id.apps:
				startActivity(new Intent(getActivity(), ChooseAppActivity.class));
				break;
		}
	}

	/** Hides the sub menu; returns false when it was not open. */
	public boolean hideSubMenu() {
		if (mSubMenu.getVisibility() != View.VISIBLE)
			return false;
		mSubMenu.setVisibility(View.GONE);
		return true;
	}
}
