package com.telbevio.sdk;

public class City {
    public static final City DEFAULT = new City(0, "");

    private final int id;
    private final String name;

    public City(final int id, final String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
