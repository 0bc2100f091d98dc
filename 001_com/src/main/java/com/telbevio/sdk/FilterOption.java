package com.telbevio.sdk;

/**
 * A sort key of the offer list: its column in filter_selected, its direction and its title's
 * string name.
 */
public class FilterOption {
    public final int id;
    public final String column;
    public final String resourceKey;
    public boolean descending;
    public String title;

    protected FilterOption(final int id, final String column, final String resourceKey, final boolean descending) {
        this.id = id;
        this.column = column;
        this.resourceKey = resourceKey;
        this.descending = descending;
    }
}
