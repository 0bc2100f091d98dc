package com.telbevio.sdk;

import java.util.List;

/**
 * A page of offers, filtered and sorted as the user chose.
 */
public final class OffersRequest extends Request2 {
    public OffersRequest(final int count, final Integer offset) {
        super(PagedItemsResponse.class);
        put("n", count);
        put("o", offset);
    }

    /** Sort keys in their order, each as id and direction: "0d,2a". */
    public void setFilterOptions(final List<FilterOption> options) {
        StringBuilder s = new StringBuilder();
        for (FilterOption option : options) {
            s.append(s.length() == 0 ? "" : ",").append(option.id).append(option.descending ? 'd' : 'a');
        }
        put("sort", s);
    }

    public void setBrandIds(final List<Integer> ids) {
        put("b", join(ids));
    }

    public void setTypeIds(final List<Integer> ids) {
        put("t", join(ids));
    }

    public void setLocation(final int type, final int id) {
        put("lt", type);
        put("l", id);
    }

    public void setCategoryId(final int id) {
        put("c", id);
    }

    private static String join(final List<Integer> ids) {
        StringBuilder s = new StringBuilder();
        for (Integer id : ids) {
            s.append(s.length() == 0 ? "" : ",").append(id);
        }
        return s.toString();
    }
}
