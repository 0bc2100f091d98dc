package com.telbevio.sdk;

public class DiscountOption extends FilterOption {
    public DiscountOption(final boolean descending) {
        super(2, "discount_asc", "sort_discount", descending);
    }
}
