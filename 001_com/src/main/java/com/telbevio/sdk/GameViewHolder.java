package com.telbevio.sdk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * A game's tile in the home's games slider: its picture over its title. A tap tells the click
 * listener this holder.
 */
public final class GameViewHolder implements View.OnClickListener {
    public final View view;
    public final Game game;
    public ResultCallback clickListener;

    public GameViewHolder(final EntryActivity activity, final Game game) {
        this.game = game;
        LinearLayout tile = new LinearLayout(activity);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setPadding(8, 8, 8, 8);
        int size = ResourceHelper.getDimensionPixelSize(activity, "game_tile_size");
        tile.addView(new PendingImageView(activity, game.getThumbnail()), new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(activity);
        title.setText(game.getTitle());
        tile.addView(title);
        tile.setOnClickListener(this);
        view = tile;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(final View v) {
        if (clickListener != null) {
            clickListener.onResult(this);
        }
    }
}
