/*
 * Opens SingleGameActivity for a tapped game, passing its id as the "game_id" extra, using the
 * activity held by the owning callback.
 */
package com.telbevio.sdk;

import android.content.Intent;

import com.telbevio.sdk.activity.SingleGameActivity;

final class GameClickListener implements ResultCallback {

	private GameListCallback callback;

	GameClickListener(final GameListCallback callback) {

		this.callback = callback;
	}

	@Override
	public final void onResult(final Object object) {
		// The result object must be a GameViewHolder.
		final GameViewHolder holder = (GameViewHolder) object;
		final Intent intent = new Intent(callback.activity, SingleGameActivity.class);
		intent.putExtra("game_id", holder.game.getId());
		callback.activity.startActivity(intent);
	}
}
