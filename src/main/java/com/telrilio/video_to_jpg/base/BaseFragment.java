/*
 * Fragment helpers for swapping pages in two containers, R.id.main and R.id.conteiner, plus one
 * newest-first sort order for media queries.
 */
package com.telrilio.video_to_jpg.base;

import android.app.Fragment;
import android.provider.MediaStore.Images.Media;

import com.telrilio.video_to_jpg.R;

public class BaseFragment extends Fragment {

	/**
	 * Uses the runtime class, so each subclass logs under its own name.
	 */
	protected final String TAG = getClass().getSimpleName();
	protected static final String sort = Media.DATE_ADDED + " DESC";


	protected void changePage(Fragment page) {
		if (page == null)
			return;
		getFragmentManager().beginTransaction().replace(R.id.main, page).commit();
	}

	protected void addPageContainer(Fragment page, String tag) {
		if (page == null)
			return;
		// Unlike the replace methods, this adds on top and records the transaction, so Back
		// removes the added page.
		getFragmentManager().beginTransaction().addToBackStack(null)
				.add(R.id.conteiner, page).commit();
	}

	protected void changePageContainer(Fragment page) {
		if (page == null)
			return;
		getFragmentManager().beginTransaction().replace(R.id.conteiner, page).commit();
	}

	/**
	 * Images and videos share the same order, sorted by DATE_ADDED descending.
	 */
	protected String getSortImages() {
		return sort;
	}

	protected String getSortVideo() {
		return sort;
	}
}
