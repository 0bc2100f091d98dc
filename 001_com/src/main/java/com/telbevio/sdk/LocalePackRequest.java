package com.telbevio.sdk;

/**
 * Asks for the locale pack newer than the one kept; the reply holds the pack's id (i) and its
 * texts by resource name (t), or no pack when the kept one is current.
 */
public final class LocalePackRequest extends Request2 {
    public LocalePackRequest(final int packId) {
        super(GenericResponse.class);
        put("i", packId);
    }
}
