package com.telbevio.sdk;

/**
 * An item of an offer filter list; items are equal when their ids are.
 */
public class FilterItem {
    public int id;
    public String name;

    @Override
    public boolean equals(final Object o) {
        return o != null && o.getClass() == getClass() && ((FilterItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
