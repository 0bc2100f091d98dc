package com.telbevio.sdk;

import java.util.Comparator;

/**
 * Countries by name.
 */
public final class OfferSectionComparator implements Comparator<Country> {
    @Override
    public int compare(final Country a, final Country b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
