/*
 * Lets the user pick another installed app and launch it. The activity loads the ChooseApp
 * fragment, which queries launcher activities, drops this app's own package, wraps each entry in
 * an AppModel, sorts by label and shows the result in a grid through AppAdapter. Typing in the
 * filter field narrows the grid, and tapping an item starts that package and closes the activity.
 */
package com.telrilio.video_to_jpg.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.video_to_jpg.R;
import com.telrilio.video_to_jpg.adapter.FilteredAdapter;
import com.telrilio.video_to_jpg.util.MyUtils;
import com.telrilio.video_to_jpg.views.MyEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseAppActivity extends BaseActivity
{

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_app);
		init();
	}

	private void init()
	{
		changePage(new ChooseApp());
	}

	public static class ChooseApp extends BaseFragment
	{
		private GridView mListView;

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = inflater.inflate(R.layout.fragment_choose_app, null);

			mListView = (GridView) view.findViewById(R.id.grid);

			// ACTION_MAIN with CATEGORY_LAUNCHER matches the entries a home screen would show, so
			// a package with several launcher activities can appear more than once.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			final PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> resolves = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);

			List<AppModel> list = new ArrayList<AppModel>();
			for (ResolveInfo ri : resolves)
			{
				String currentPackName = getActivity().getApplicationContext().getPackageName();
				String packname = ri.activityInfo.packageName;

				// Exclude my application
				if (!currentPackName.equals(packname))
				{
					AppModel app = new AppModel();
					// Icon and label are loaded for every entry here, before the grid is shown.
					app.setIcon(ri.loadIcon(pm));
					app.setName(ri.loadLabel(pm).toString());
					app.setPackageName(packname);
					list.add(app);
				}
			}

			final AppAdapter adapter = new AppAdapter(getActivity());
			// Case-insensitive, so for example "camera" sorts before "Gallery", even though
			// lowercase letters come after uppercase ones in plain string order.
			Collections.sort(list, new Comparator<AppModel>()
			{
				public int compare(AppModel v1, AppModel v2)
				{
					return v1.getName().compareToIgnoreCase(v2.getName());
				}
			});
			adapter.addAll(list);
			mListView.setAdapter(adapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Activity vActivity = getActivity();
					AppModel vModel = (AppModel) parent.getItemAtPosition(position);
					MyUtils.startApp(vActivity, vModel.packageName);
					// Finishing after the launch removes this chooser, so returning from the
					// started app does not show it again.
					vActivity.finish();
				}
			});

			final MyEditText filter = (MyEditText) view.findViewById(R.id.filter);
			filter.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Every change re-runs the adapter's filter with the whole current text, not
					// just the typed characters.
					adapter.getFilter().filter(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			return view;
		}

	}

	/**
	 * Plain holder for one launchable app: its display label, package name and icon.
	 */
	static class AppModel
	{

		private String name;
		private String packageName;
		private Drawable icon;

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getPackageName()
		{
			return packageName;
		}

		public void setPackageName(String packageName)
		{
			this.packageName = packageName;
		}

		public Drawable getIcon()
		{
			return icon;
		}

		public void setIcon(Drawable icon)
		{
			this.icon = icon;
		}

	}

	static class AppAdapter extends FilteredAdapter<AppModel>
	{
		protected static final String TAG = "AppAdapter";
		protected static final int mLayoutId = R.layout.row_app;
		protected LayoutInflater mInflater = null;
		protected Context ctx;

		/**
		 * The activity serves both as the adapter's context and as the source of the inflater used
		 * for rows.
		 */
		public AppAdapter(Activity ctx_)
		{
			super(ctx_, mLayoutId);
			ctx = ctx_;
			mInflater = LayoutInflater.from(ctx_);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views looked up once, then stored
			// as the tag so that a reused convertView skips findViewById.
			if (view == null)
			{
				view = mInflater.inflate(mLayoutId, parent, false);
				holder = new ViewHolder();

				holder.title = (TextView) view.findViewById(R.id.title);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			AppModel info = getItem(position);
			holder.image.setImageDrawable(info.getIcon());
			holder.title.setText("");
			holder.title.setText(info.getName());

			return view;
		}

		protected class ViewHolder
		{
			ImageView image;
			TextView title;
		}

		@Override
		protected String getFilterableString(AppModel aModel)
		{
			return aModel.getName();
		}
	}
}
