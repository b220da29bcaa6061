/*
 * Rebuilds the submenu from the current ActivityChooserModel each time it opens. Every activity
 * becomes an item whose id and order are its index in the model. A click passes that index back to
 * the model, which returns the intent to start. The history file name and the share intent should
 * be set before the menu is prepared.
 */
package com.teldelor.quranmp3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item of the options menu: a submenu of the activities that take the share intent,
 * most chosen first, from an ActivityChooserModel that keeps the choices in the history file.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	private final Context context;
	private String historyFileName = "share_history.xml";
	private Intent shareIntent;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	public void setShareHistoryFileName(String historyFileName) {
		this.historyFileName = historyFileName;
	}

	public void setShareIntent(Intent shareIntent) {
		this.shareIntent = shareIntent;
	}

	/**
	 * Fetched again on every use, so the model always matches the current file name and intent.
	 */
	private ActivityChooserModel model() {
		ActivityChooserModel model = ActivityChooserModel.getInstance(context, historyFileName);
		model.setIntent(shareIntent);
		return model;
	}

	@Override
	public View onCreateActionView() {
		// With no action view, the item stays a plain menu entry that opens the submenu.
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		ActivityChooserModel model = model();
		PackageManager packageManager = context.getPackageManager();
		for (int i = 0; i < model.getActivityCount(); i++) {
			ResolveInfo activity = model.getActivity(i);
			subMenu.add(0, i, i, activity.loadLabel(packageManager))
					.setIcon(activity.loadIcon(packageManager))
					.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = model().chooseActivity(item.getItemId());
		if (intent != null) {
			// The flag removes the chosen app's screens from this task when the task is reset.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(intent);
		}
		return true;
	}
}
