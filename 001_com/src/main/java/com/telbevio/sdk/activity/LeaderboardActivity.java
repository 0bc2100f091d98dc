/*
 * Shows a leaderboard list. refreshData posts a LeaderboardRequest for 20 entries with 100x100
 * images on the EventBus and opens a cancelable loading dialog. LeaderboardListener gets this
 * activity and can reach the adapter and dialog through the static getters.
 */
package com.telbevio.sdk.activity;

import android.widget.ListView;

import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.LeaderboardAdapter;
import com.telbevio.sdk.LeaderboardListener;
import com.telbevio.sdk.LeaderboardRequest;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuMode;
import com.telbevio.sdk.ResourceHelper;

/**
 * Activity for leaderboard data.
 */
public class LeaderboardActivity extends AbstractActivity {

	private LeaderboardAdapter adapter;

	private LoadingDialog loadingDialog;

	/**
	 * Get the loading dialog of an activity.
	 * 
	 * @param activity Activity object.
	 * @return Loading dialog.
	 */
	public static LoadingDialog getLoadingDialog(
			final LeaderboardActivity activity) {
		return activity.loadingDialog;
	}

	/**
	 * Get the leaderboard adapter of an activity.
	 * 
	 * @param activity Activity object.
	 * @return Leaderboard adapter.
	 */
	public static LeaderboardAdapter getAdapter(
			final LeaderboardActivity activity) {
		return activity.adapter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final int getLayoutId() {
		return ResourceHelper.getResourceId(this, "layout",
				"leaderboard");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void bindViews() {
		super.bindViews();

		adapter = new LeaderboardAdapter(this);
		ListView list = (ListView) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"leaderboardList"));
		list.setAdapter(adapter);

		// Sets the menu type to the no-points mode for the non-logged-in state.
		menuController.setMenuType(LoginState.NON_LOGINED,
				MenuMode.NO_POINTS);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void refreshData() {
		super.refreshData();

		Integer offset = Integer.valueOf(0);

		// Asks for 20 entries with images sized 100 by 100 pixels.
		LeaderboardRequest request =
				new LeaderboardRequest(20,
						new ImageSize(100, 100));

		// Each refresh replaces the dialog reference, so getLoadingDialog returns only the latest
		// dialog.
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setCancelable(true);

		request.setListener(new LeaderboardListener(this));
		EventBus.getInstance().post(request);
	}
}
