package com.telbevio.sdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.GameListCallback;
import com.telbevio.sdk.GamesRequest;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.TelbeVio;

/**
 * The SDK's home: its top menu, banner gallery and featured offers (fragments of its layout), the
 * way to the offers, the user's rewards and profile, and the slider of partner games.
 */
public class EntryActivity extends AbstractActivity {
    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getResourceId(this, "layout", "entry");
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();
        opens("entryOffers", TelbeVio.getEntryActivityClass());
        opens("entryRewards", RewardsActivity.class);
        opens("entryPersonal", PersonalActivity.class);
    }

    private void opens(final String button, final Class<?> screen) {
        findViewById(ResourceHelper.getResourceId(this, "id", button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                startActivity(new Intent(EntryActivity.this, screen));
            }
        });
    }

    @Override
    protected final void onLoadData() {
        super.onLoadData();
        int size = ResourceHelper.getDimensionPixelSize(this, "game_tile_size");
        GamesRequest request = new GamesRequest();
        request.setImageSize(size, size);
        request.setCallback(new GameListCallback(this,
                (ProgressBar) findViewById(ResourceHelper.getResourceId(this, "id", "mainGameProgress"))));
        EventBus.getInstance().post(request);
    }
}
