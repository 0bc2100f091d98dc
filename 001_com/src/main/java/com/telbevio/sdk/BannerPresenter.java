package com.telbevio.sdk;

import android.webkit.WebView;

import com.telbevio.sdk.ui.Banner;
import com.telbevio.sdk.ui.IPublicCard;

/**
 * Loads a banner's ad page into its web view and keeps what the report needs: the page, whether it
 * appeared, where it was when it appeared, and the taps on it (the score). The score stays
 * NOT_SEEN until the banner appears.
 */
public final class BannerPresenter {
    static final int NOT_SEEN = -98066;

    private final Banner banner;
    private final String userAgent;
    private IPublicCard.OnCardLoadListener loadListener;
    private String url;
    private int score = NOT_SEEN;
    private int positionX;
    private int positionY;

    public BannerPresenter(final Banner banner, final String userAgent) {
        this.banner = banner;
        this.userAgent = userAgent;
    }

    public void setLoadListener(final IPublicCard.OnCardLoadListener listener) {
        loadListener = listener;
    }

    public void execute(final String url) {
        this.url = url;
        WebView view = Banner.getWebView(banner);
        view.getSettings().setUserAgentString(userAgent);
        view.loadUrl(url);
    }

    /** The page has loaded. */
    void onPageFinished(final String loaded) {
        if (loadListener != null && url != null && url.equals(loaded)) {
            loadListener.onCardLoaded(banner);
        }
    }

    public String getUrl() {
        return url;
    }

    public int getOffsetY() {
        return Banner.getWebView(banner).getScrollY();
    }

    public int getScore() {
        return score;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public void notifyAppeared() {
        int[] location = new int[2];
        banner.getLocationOnScreen(location);
        positionX = location[0];
        positionY = location[1];
        if (score == NOT_SEEN) {
            score = 0;
        }
    }

    public void notifyClicked() {
        if (score != NOT_SEEN) {
            score++;
        }
    }

    /** Only a banner that appeared can be closed by the page. */
    public boolean isDismissable() {
        return score != NOT_SEEN;
    }

    public void dismiss() {
        banner.hide(true);
    }

    public String getUserName() {
        GetProfileResponse profile = AuthService.getInstance().getStoredProfile();
        return profile != null ? profile.getUserAccountName() : null;
    }
}
