package com.telbevio.sdk;

import java.util.Comparator;

/**
 * Cities by name.
 */
public final class OfferComparator implements Comparator<City> {
    @Override
    public int compare(final City a, final City b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
