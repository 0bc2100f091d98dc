package com.telbevio.sdk;

import java.util.ArrayList;
import java.util.List;

public class Country {
    public static final Country DEFAULT = new Country(0, "");

    private final int id;
    private final String name;
    private final List<City> cities = new ArrayList<City>();

    public Country(final int id, final String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }
}
