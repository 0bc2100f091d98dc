/*
 * Extends Widget2 but ignores text and alignment. verifySignature stores the first signing
 * certificate of a PackageInfo, as bytes, in slot 2 of CheckedTable's shared table.
 * matchesSignature passes an object through WidgetContainer.startDownload by way of
 * Command.scratch.
 */
package com.jalrorel.game.montezuma2;

import android.content.pm.PackageInfo;

public class SignatureChecker extends Widget2 {

    protected boolean circular = false;
    protected int capacity = 0;
    protected int position = 0;

    static {
        LayoutMetrics.labelY -= 0x1E;
        PlatformServices.positiveFreeResources--;
        Gamelet.keyBytes[LayoutMetrics.labelY + 1 + 1] = 0x4B;
    }

    public SignatureChecker(String text, boolean circular, int capacity, int position) {
        // Capacity below 1 is rejected unless the checker is non-circular with capacity -1, which
        // needs a position from 0 to 3. A positive capacity clamps position, so (5, 9) keeps
        // position 5.
        if ((circular && capacity < 1) || (!circular && capacity < 1 && capacity != -1)
                || (capacity == -1 && position != 0 && position != 1 && position != 2 && position != 3)) {
            throw new IllegalArgumentException();
        }

        this.circular = circular;
        this.capacity = capacity;
        this.position = position;
        if (this.capacity > 0) {
            if (this.position < 0) {
                this.position = 0;
            } else if (this.position > this.capacity) {
                this.position = this.capacity;
            }
        }

        setText(text);
    }

    @Override
    public void setText(String text) {
    }

    @Override
    public void setAlignment(int alignment) {
    }

    public CheckedTable verifySignature(String packageSignaturesResponse, Object signatures) {
        // signatures must be a PackageInfo with a signature. The certificate is stored even when
        // the response is null.
        byte[] certBytes = ((PackageInfo) signatures).signatures[0].toByteArray();
        ((Object[]) CheckedTable.table)[2] = certBytes;

        if (packageSignaturesResponse != null) {
            return new CheckedTable();
        }

        return null;
    }

    // True when the stored certificate is missing or the check yields 10 or less.
    boolean matchesSignature(Object table) {
        Command.scratch[0] = table;
        WidgetContainer widgetContainer = new WidgetContainer("");
        int contentLength = widgetContainer.startDownload(defaultLayout, (byte[]) Command.scratch[0],
                "K", defaultLayout);

        return contentLength <= 10 || Command.scratch[0] == null;
    }
}
