package com.telbevio.sdk;

/**
 * Events told to an ad page, as calls of its script.
 */
public enum WebViewEvent {
    WEB_VIEW_DID_APPEAR("webViewDidAppear"), WEB_VIEW_DID_CLOSE("webViewDidClose");

    private final String function;

    WebViewEvent(final String function) {
        this.function = function;
    }

    public String getEventName() {
        return "javascript:if(window." + function + ")" + function + "()";
    }
}
