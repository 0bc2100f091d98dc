package com.telbevio.sdk;

public class PriceOption extends FilterOption {
    public PriceOption(final boolean descending) {
        super(3, "price_asc", "sort_price", descending);
    }
}
