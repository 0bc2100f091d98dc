package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.CuponF;

/**
 * A tap on the coupon's QR code: its listener gets the code image's address.
 */
public final class QrClickListener implements View.OnClickListener {
    private final CuponF cupon;

    public QrClickListener(final CuponF cupon, final byte unused) {
        this.cupon = cupon;
    }

    @Override
    public void onClick(final View v) {
        OnQrCodeClickListener listener = CuponF.getQrClickListener(cupon);
        if (listener != null) {
            listener.onQrCodeClick(CuponF.getQrImage(cupon).getImgUrl());
        }
    }
}
