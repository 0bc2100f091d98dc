package com.telbevio.sdk;

/**
 * A language the user may pick.
 */
public class Language {
    public int id;
    public String name;

    public Language(final int id, final String name) {
        this.id = id;
        this.name = name;
    }
}
