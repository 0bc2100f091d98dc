package com.telbevio.sdk;

public class PopularityOption extends FilterOption {
    public PopularityOption(final boolean descending) {
        super(1, "popularity_asc", "sort_popularity", descending);
    }
}
