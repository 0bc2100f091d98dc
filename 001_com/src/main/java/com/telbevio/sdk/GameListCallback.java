/*
 * Fills the entry screen's game slider from a games reply, or shows the error. In both cases the
 * progress bar is hidden first.
 */
package com.telbevio.sdk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telbevio.sdk.activity.EntryActivity;

public final class GameListCallback implements ProfileCallback {

	/**
	 * Package-visible so GameClickListener can start activities from it.
	 */
	final EntryActivity activity;
	private final ProgressBar progressBar;

	public GameListCallback(final EntryActivity activity, final ProgressBar progressBar) {

		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public final void onSuccess(BaseResponse baseResponse) {
		progressBar.setVisibility(View.INVISIBLE);

		// The container is looked up by resource name at runtime.
		final int mainGameSliderId = ResourceHelper.getResourceId(activity, "id", "mainGameSlider");
		final LinearLayout gamesContainer = (LinearLayout) activity.findViewById(mainGameSliderId);
		// Clearing first keeps repeated successes from stacking duplicate rows.
		gamesContainer.removeAllViews();

		// One listener instance is shared by every row.
		final GameClickListener clickListener = new GameClickListener(this);
		// Requires a GamesResponse here, or the cast throws.
		final GamesResponse response = (GamesResponse) baseResponse;

		for (final Game game : response.getGames()) {
			final GameViewHolder holder = new GameViewHolder(activity, game);
			holder.clickListener = clickListener;
			gamesContainer.addView(holder.view);
		}
	}

	@Override
	public final void onFailure(BaseResponse baseResponse) {
		progressBar.setVisibility(View.INVISIBLE);

		Navigator.showError(baseResponse.getErrorCode(), baseResponse.getErrorMessage(), activity);
	}

}
