package com.telbevio.sdk;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The loaded page tells the presenter; a link the page follows opens in the browser.
 */
public final class BannerWebViewClient extends WebViewClient {
    private final BannerPresenter presenter;

    public BannerWebViewClient(final BannerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        presenter.onPageFinished(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        presenter.notifyClicked();
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
