package com.telbevio.sdk;

public class Category extends FilterItem implements Comparable<Category> {
    public Category(final int id, final String name) {
        this.id = id;
        this.name = name;
    }

    /** None chosen (null) comes before every category. */
    @Override
    public int compareTo(final Category other) {
        return other == null ? 1 : id - other.id;
    }
}
