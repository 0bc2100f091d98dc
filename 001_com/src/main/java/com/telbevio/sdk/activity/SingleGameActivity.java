/*
 * Shows one game's page. The game id comes from the intent extra game_id or from saved state.
 * loadContent either redraws a game it already holds, as after a restore, or sends a BannerCell
 * request through the event bus with the image size fixed in initViews. showGame fills in the
 * title, version, developer, description, cover image, a row of screenshots and one button per
 * product, and keeps the game so onSaveInstanceState can store it with the id.
 */
package com.telbevio.sdk.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.BannerCell;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.LevelFlags;
import com.telbevio.sdk.PhotoInfo;
import com.telbevio.sdk.PlatformClickListener;
import com.telbevio.sdk.ProductResponse;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.sdk.ui.ZeeImageView;

/**
 * Страница одной игры
 */
public class SingleGameActivity extends AbstractActivity {

    // MEMBERS ====================================================== //

    private int gameId = -1;
    /**
     * Held after showGame so a restored activity can skip the network request.
     */
    private ProductResponse game;

    // VIEWS ======================================================== //

    private ZeeImageView image;
    
    private LinearLayout screenshotLayout;
    private TextView titleView;
    private TextView versionView;
    private TextView developerView;
    private TextView descriptionView;
    private LinearLayout platformsLayout;
    
    private int imageWidth;
    private int imageHeight;
    
    // LIFECYCLE MANAGEMENT ========================================= //
    
    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getResourceId(this, "layout", "single_game");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Both the id and the whole game are saved, and restoreState reads them back under the
        // same keys.
        bundle.putInt("game_id", gameId);
        bundle.putSerializable("game", game);
    }

    @Override
    protected final void restoreState(Bundle bundle) {
        gameId = bundle.getInt("game_id");
        game = (ProductResponse) bundle.getSerializable("game");
    }

    @Override
    protected final void readIntent() {
        super.readIntent();
        // -1 means no id was passed, and loadContent then sends nothing.
        gameId = getIntent().getIntExtra("game_id", -1);
    }
    
    @Override
    protected final void initViews() {
        super.initViews();
        
        // инитим вьюшки
        image = (ZeeImageView) findViewById(ResourceHelper.getResourceId(this, "id", "singleGameImage"));
        screenshotLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "singleGameScreenshotLayout"));
        titleView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "singleGameTitle"));
        versionView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "singleGameVersion"));
        developerView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "singleGameDev"));
        descriptionView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "singleGameText"));
        platformsLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "singleGamePlatforms"));
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width is the smaller screen side capped at 450 px, and height is two thirds of it: a
        // 1080x1920 screen gives 450 by 301, and a 320x480 screen gives 320 by 214.
        imageWidth = Math.min(450, Math.min(metrics.heightPixels, metrics.widthPixels));
        final float ratio = 0.67F;
       
        imageHeight = (int) (imageWidth * ratio);
    }
    
    // UI LOGIC ===================================================== //

    @Override
    protected final void loadContent() {
        // A held game is shown as it is; with no game and no id the page stays empty.
        if (game != null) {
            showGame(game);
        } else if (gameId != -1) {
        	
            // построили запрос
            final BannerCell request = new BannerCell(gameId);
            request.setImageSize(new ImageSize(imageWidth, imageHeight));
            request.setListener(new LevelFlags(this));
            // отправили запрос
            EventBus.getInstance().send(request);
        }
    }
    
    /** Отображает страницу игры */
    public final void showGame(ProductResponse game) {
        this.game = game;

        image.setImgUrl(game.getThumbnail());
        titleView.setText(game.getTitle());
        versionView.setText(game.getVersion());
        developerView.setText(game.getDetail().dn);
        descriptionView.setText(game.getDescription());

        // screenshots
        for (String screenshot : game.getScreenshots()) {
            PendingImageView view = new PendingImageView(this, screenshot);
            // The view is added before its params are read, because addView gives a child without
            // layout params default ones, so getLayoutParams is not null on the next line.
            screenshotLayout.addView(view);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getLayoutParams());
            final float pixelDensity = getApplicationContext().getResources().getDisplayMetrics().density;
            // Sets right and bottom margins of 20 dp in pixels, for example 30 px at density 1.5.
            params.setMargins(0, 0, Math.round(20 * pixelDensity), Math.round(20 * pixelDensity));
            view.setLayoutParams(params);
        }

        // products
        final LayoutInflater inflater = InflaterFactory.createInflater(this);

        for (PhotoInfo product : game.getProducts()) {
            // Inflated against platformsLayout for its layout params but not attached, so the
            // explicit addView below adds it once.
            PendingImageView view = (PendingImageView) inflater.inflate(ResourceHelper.getResourceId(this, "layout", "platform_button"), platformsLayout, false);
            view.setImgUrl(product.getImageUrl());
            // Each button carries its product link in its tag, since the listener is built only
            // from the activity.
            view.setTag(product.getLink());
            view.setOnClickListener(new PlatformClickListener(this));
            platformsLayout.addView(view);
        }

        platformsLayout.invalidate();
    }
}
