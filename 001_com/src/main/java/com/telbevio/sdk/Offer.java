package com.telbevio.sdk;

/**
 * A type of offer, as the filter lists it.
 */
public class Offer extends FilterItem {
    public Offer(final int id, final String name) {
        this.id = id;
        this.name = name;
    }
}
