package com.telbevio.sdk;

/**
 * Hears a tap on a coupon's QR code, with the code image's address.
 */
public interface OnQrCodeClickListener {
    void onQrCodeClick(String url);
}
