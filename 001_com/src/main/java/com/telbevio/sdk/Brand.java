package com.telbevio.sdk;

public class Brand extends FilterItem {
    public Brand(final int id, final String name) {
        this.id = id;
        this.name = name;
    }
}
