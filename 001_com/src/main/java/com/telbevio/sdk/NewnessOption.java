package com.telbevio.sdk;

public class NewnessOption extends FilterOption {
    public NewnessOption(final boolean descending) {
        super(0, "newness_asc", "sort_newness", descending);
    }
}
