/*
 * Shows a flyer or banner card inside a ViewFlipper, and every step runs as a message to the
 * card's own Handler. load picks a first step from the ad flags store. It then posts a flyer
 * request or a banner-image request on the EventBus, with a callback that holds this card and its
 * handler. Later message codes either carry results (an AuthResponse or a GetFlyerResponse in
 * msg.obj) or ask to show or hide the card. The progress bar made in init is always child 0, each
 * result view comes after it and is reached with showNext, and visibility changes are copied onto
 * the optional parent view.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.telbevio.sdk.ZeeApplication;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.StatEvent;
import com.telbevio.sdk.FlyerRequest;
import com.telbevio.sdk.BannerImageRequest;
import com.telbevio.sdk.ImpressionData;
import com.telbevio.sdk.ImpressionRequest;
import com.telbevio.sdk.AuthResponse;
import com.telbevio.sdk.GetFlyerResponse;
import com.telbevio.sdk.ImpressionCallback;
import com.telbevio.sdk.ImageLoadCallback;
import com.telbevio.sdk.FlyerLoadCallback;
import com.telbevio.sdk.BannerCallback;
import com.telbevio.sdk.BannerVisibilityListener;
import com.telbevio.sdk.AdFlagsStoreApi;

public class FlyerCard extends ViewFlipper implements Handler.Callback {
  /**
   * Optional outer view, set only by the three-argument constructor; load makes it visible and it
   * follows every setVisibility call.
   */
  private ViewGroup parent;

  private Handler handler;

  private LayoutInflater inflater;

  /**
   * Null until message 13 builds it; message 15 and the pause, hide and start bridges assume it
   * has already been set.
   */
  private Banner banner;

  private AdFlagsStoreApi settings;

  public FlyerCard(Context context) {
    super(context);
    init();
  }

  public FlyerCard(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FlyerCard(Context context, ViewGroup parent) {
    super(context);
    init();
    this.parent = parent;
  }

  private void init() {
    settings = ZeeApplication.getConfig().getAdFlagsStore();
    handler = new Handler(this);
    inflater = LayoutInflater.from(getContext());

    // Inflated with no root so it can take its own centered FrameLayout params; added at index 0
    // and hidden, so the first child stays an invisible spinner until a request starts.
    ProgressBar progress =
        (ProgressBar) inflater.inflate(
            ResourceHelper.getResourceId(inflater.getContext(), "layout", "progress"),
            null, false);
    progress.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    progress.setVisibility(View.INVISIBLE);
    addView(progress, 0);
  }

  public void load() {
    if (parent != null) {
      parent.setVisibility(View.VISIBLE);
    }

    int what;
    // Code 12 (flyer request) is chosen only when both beforeFirstShow and showAds are true; any
    // other combination falls back to 11 (banner image request).
    if (settings.getBeforeFirstShow() && settings.getShowAds()) {
      what = 12;
    } else {
      what = 11;
    }
    // Routing through the handler runs the step on the handler's looper after load returns, not
    // inside load.
    handler.sendEmptyMessage(what);
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 12:
        showFirstChild(); // show progress

        // The target is this card's own handler, passed into the callback along with the card.
        Handler handler = msg.getTarget();
        FlyerRequest flyerRequest = new FlyerRequest();
        flyerRequest.setCallback(new FlyerLoadCallback(this, handler));

        EventBus.getInstance().post(flyerRequest);
        break;
      case 11:
        showFirstChild(); // show progress

        Handler handler1 = msg.getTarget();
        Context context = getContext();

        BannerImageRequest req = new BannerImageRequest();
        // The requested image size comes from the flyer_img_width and flyer_img_height dimension
        // resources, in pixels.
        req.setImageSize(ResourceHelper.getDimensionPixels(context, "flyer_img_width"),
            ResourceHelper.getDimensionPixels(context, "flyer_img_height"));
        req.setCallback(new ImageLoadCallback(this, handler1));

        EventBus.getInstance().post(req);
        break;
      case 13:
        // Expects msg.obj to be an AuthResponse; its token is given to the new banner's loadAd.
        AuthResponse auth = (AuthResponse) msg.obj;
        banner = Banner.create(getContext(), this, auth);

        String token = auth.getAuthToken();

        auth.setAuthToken(token);

        banner.loadAd(token, new BannerCallback(this, (byte) 0));
        break;

      case 14:
        GetFlyerResponse flyerResponse = (GetFlyerResponse) msg.obj;
        // Expects msg.obj to be a GetFlyerResponse; after Flyer.create, showNext moves off the
        // progress child, and the flyer's show animation runs only if it returns one.
        Flyer flyer = Flyer.create(getContext(), this, flyerResponse);

        showNext();
        Animation animation = flyer.getShowAnimation();
        setVisibility(View.VISIBLE);
        if (animation != null) {
          startAnimation(animation);
        }
        break;

      case 16:
        // Ends the flow without content: the spinner is hidden and the card is removed from
        // layout, and through setVisibility so is its parent.
        getChildAt(0).setVisibility(View.INVISIBLE); // hide progress
        setVisibility(View.GONE);
        break;
      case 15:
        // The listener is attached and show is called before the banner is added as the newest
        // child, and then showNext moves to the next child.
        banner.setOnVisibilityListener(new BannerVisibilityListener(this, (byte) 0));
        banner.show();
        addView(banner);
        showNext();
        break;
    }
    return true;
  }

  private void showFirstChild() {
    getChildAt(0).setVisibility(View.VISIBLE); // show progress
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);

    if (parent != null) {
      parent.setVisibility(visibility);
    }
  }

  private void pauseBanner() {
    banner.dismiss();
  }

  private void hideBanner() {
    banner.notifyClicked();
  }

  private void startBanner() {
    banner.notifyAppeared();
  }

  private void reportBanner(Banner banner) {
    ImpressionData impressionData =
        new ImpressionData(banner.getCardId(), banner.getTitle());
    impressionData.setUrl(banner.getUrl());
    // Visible time is divided by 1000 and rounded, so 2600 gives 2.6 and then 3 seconds.
    impressionData.setVisibleSeconds(Math.round(banner.getVisibleTime() / 1000.0));
    impressionData.setBanner(banner);

    ImpressionRequest req = new ImpressionRequest();
    req.setImpression(impressionData);
    // The extra "adv" stat event with the banner info is added only when the ad popup flag is on.
    if (settings.getAdPopup()) {
      req.addEvent(new StatEvent("adv", banner.getBannerInfo()));
    }

    req.setCallback(new ImpressionCallback(this));

    EventBus.getInstance().post(req);
  }

  /**
   * Public static bridges let code outside the class reach the private banner actions, handler and
   * settings of a given card.
   */
  public static void startBanner(FlyerCard v) {
    v.startBanner();
  }

  public static void hideBanner(FlyerCard v) {
    v.hideBanner();
  }

  public static void pauseBanner(FlyerCard v) {
    v.pauseBanner();
  }

  public static void reportBanner(FlyerCard v, Banner banner) {
    v.reportBanner(banner);
  }

  public static void scheduleLoad(FlyerCard view, Handler handler) {
    // Sends 11 (banner image request) when beforeFirstShow is set, otherwise 16, which hides the
    // card; it goes to the given handler, which need not be the card's own.
    handler.sendEmptyMessage(view.settings.getBeforeFirstShow() ? 11 : 16);
  }

  public static Handler getHandler(FlyerCard view) {
    return view.handler;
  }

  public static AdFlagsStoreApi getSettings(FlyerCard view) {
    return view.settings;
  }
}
