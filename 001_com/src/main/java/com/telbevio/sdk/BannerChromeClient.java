package com.telbevio.sdk;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.telbevio.sdk.ui.Banner;

/**
 * Shows the page's loading progress; the bar goes at 100.
 */
public final class BannerChromeClient extends WebChromeClient {
    private final Banner banner;

    public BannerChromeClient(final Banner banner) {
        this.banner = banner;
    }

    @Override
    public void onProgressChanged(final WebView view, final int progress) {
        ProgressBar bar = Banner.getProgressBar(banner);
        bar.setProgress(progress);
        bar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }
}
