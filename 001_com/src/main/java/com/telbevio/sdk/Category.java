package com.telbevio.sdk;

public class Category extends FilterItem implements Comparable<Category> {
    public Category(final int id, final String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int compareTo(final Category other) {
        return id - other.id;
    }
}
