/*
 * A card that shows an ad page in a WebView with a progress bar and a close button. Banners are
 * made through create, which attaches the server data. loadAd hands the URL and load listener to a
 * BannerPresenter, which also supplies the URL, score, offset, position and user name read by the
 * getters. notifyAppeared and dismiss update the presenter and load an event URL into the WebView
 * so the page can react. The WebView is set up in initInflater, which runs during the superclass
 * constructor.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.BannerInfo;
import com.telbevio.sdk.AuthResponse;
import com.telbevio.sdk.BannerChromeClient;
import com.telbevio.sdk.BannerTouchListener;
import com.telbevio.sdk.BannerPresenter;
import com.telbevio.sdk.BannerWebViewClient;
import com.telbevio.sdk.WebViewEvent;

public class Banner extends Card {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set only by create; getCardId, getTitle and getBannerInfo read it.
     */
    private AuthResponse cardData;
    private BannerPresenter presenter;

    public static WebView getWebView(Banner banner) {
        return banner.webView;
    }

    public static ProgressBar getProgressBar(Banner banner) {
        return banner.progressBar;
    }

    public static AuthResponse getCardData(Banner banner) {
        return banner.cardData;
    }

    private Banner(Context context, ViewGroup parent) {
        super(context, parent);
        // webView is already set here because Card's constructor calls initInflater, which this
        // class overrides to inflate the layout. The fields have no initialisers, so values
        // assigned during that call are kept.
        presenter = new BannerPresenter(this, webView.getSettings().getUserAgentString());

        webView.setWebViewClient(new BannerWebViewClient(presenter));
    }

    @Override
    public void load() {
        load(null);
    }

    @Override
    public void load(Card.OnCardLoadListener listener) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Gravity and card data are set after construction, so neither is available inside the
     * constructor or initInflater.
     */
    public static Banner create(Context context, ViewGroup parent, AuthResponse data) {
        Banner banner = new Banner(context, parent);
        banner.setGravity(Gravity.CENTER_HORIZONTAL);
        banner.cardData = data;

        return banner;
    }

    public final void loadAd(String url, Card.OnCardLoadListener listener) {
        // The listener is set before execute so it is in place for the load that execute starts.
        presenter.setLoadListener(listener);
        presenter.execute(url);
    }

    public final long getCardId() {
        return cardData.getId();
    }

    public final String getTitle() {
        return cardData.getTitle();
    }

    public final String getUrl() {
        return presenter.getUrl();
    }

    public final int getOffsetY() {
        return presenter.getOffsetY();
    }

    public final int getScore() {
        return presenter.getScore();
    }

    public final BannerInfo getBannerInfo() {
        // A new BannerInfo is built on each call from the title and the presenter's current
        // position.
        return new BannerInfo(cardData.getTitle(), presenter.getPositionX(), presenter.getPositionY());
    }

    public final void notifyAppeared() {
        presenter.notifyAppeared();
        webView.loadUrl(WebViewEvent.WEB_VIEW_DID_APPEAR.getEventName());
    }

    public final void notifyClicked() {
        presenter.notifyClicked();
    }

    /**
     * Closes the banner and passes the close event to the web view.
     */
    public final void dismiss() {
        // The presenter is dismissed only when it allows it, but the close event goes to the page
        // in either case.
        if (presenter.isDismissable()) {
            presenter.dismiss();
        }
        webView.loadUrl(WebViewEvent.WEB_VIEW_DID_CLOSE.getEventName());
    }

    @Override
    public long getVisibleTime() {
        // When the presenter's score equals this fixed value, the banner reports zero visible
        // time; otherwise it returns Card's hide time minus show time.
        if (presenter.getScore() == -98066) {
            return 0;
        } else {
            return super.getVisibleTime();
        }
    }

    @Override
    protected final void initInflater(Context context) {
        // The superclass runs first because it creates inflater, which the next line uses.
        super.initInflater(context);

        inflater.inflate(ResourceHelper.getResourceId(context, "layout", "banner"), this);
        webView = (WebView) findViewById(ResourceHelper.getResourceId(context, "id", "bannerView"));
        progressBar = (ProgressBar) findViewById(ResourceHelper.getResourceId(context, "id", "web_progress"));

        WebSettings webSettings = webView.getSettings();
        // The page runs JavaScript, cannot be zoomed and shows no scroll bars; the transparent
        // background lets the card show behind it.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);

        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOnTouchListener(new BannerTouchListener(this, false));
        webView.setWebChromeClient(new BannerChromeClient(this));

        // Must come after inflation because the close button is found in the banner layout.
        initCloseButton(context);
    }

    @Override
    public void hide(boolean historyPlus) {
        // The flag is ignored, so the banner is hidden the same way in both cases.
        super.hide();
    }

    public final String getUserName() {
        return presenter.getUserName();
    }
}
