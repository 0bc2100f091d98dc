package com.telbevio.sdk;

/**
 * The extra data of an offer or coupon ("ed"): when it stops being valid, in ms since 1970.
 */
public class Config2 {
    public long validTo;
}
