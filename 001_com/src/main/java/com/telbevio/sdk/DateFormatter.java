package com.telbevio.sdk;

import android.content.Context;
import android.os.Message;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates as the SDK shows them, and the time left of an offer's validity.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    public static String format(final Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * The time left until validTo as d h:mm:ss; while some is left the message is sent again a
     * second later, so the text ticks.
     */
    public static String formatValidity(final Context context, final Config2 validity, final Message tick) {
        long left = (validity.validTo - System.currentTimeMillis()) / 1000;
        if (left <= 0) {
            return format(new Date(validity.validTo));
        }
        tick.getTarget().sendMessageDelayed(tick, 1000);
        return String.format("%dd %d:%02d:%02d", left / 86400, left / 3600 % 24, left / 60 % 60, left % 60);
    }
}
