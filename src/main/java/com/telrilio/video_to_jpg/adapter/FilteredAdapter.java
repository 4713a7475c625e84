/*
 * Holds a list of items and shows either all of them or the subset the last filter run kept.
 * addAll appends to the full list. The Filter compares each item's getFilterableString with the
 * typed text, both lower-cased in the default locale, off the main thread. publishResults then
 * swaps the shown list and redraws.
 */
package com.telrilio.video_to_jpg.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * An adapter whose filter keeps, in their added order, the items whose getFilterableString
 * contains the typed text, ignoring case. Subclasses inflate their own rows.
 */
public abstract class FilteredAdapter<T> extends BaseAdapter implements Filterable {

	private final List<T> mItems = new ArrayList<T>();
	/**
	 * Starts as the full list itself, so items added before any filtering show at once.
	 */
	private List<T> mFiltered = mItems;
	private Filter mFilter;

	public FilteredAdapter(Context context, int layoutId) {
	}

	protected abstract String getFilterableString(T item);

	public void addAll(Collection<? extends T> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFiltered.size();
	}

	@Override
	public T getItem(int position) {
		return mFiltered.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Empty text is contained in every string, so clearing the filter shows all
					// items again; "cam" matches "Camera".
					String text = String.valueOf(constraint).toLowerCase(Locale.getDefault());
					List<T> found = new ArrayList<T>();
					for (T item : mItems) {
						if (getFilterableString(item).toLowerCase(Locale.getDefault()).contains(text))
							found.add(item);
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Android calls this on the main thread, so the swap and the redraw happen
					// there.
					mFiltered = (List<T>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
