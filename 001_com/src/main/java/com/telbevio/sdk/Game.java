package com.telbevio.sdk;

/**
 * A game of the games list: id (i), title (t) and image (ti).
 */
public class Game {
    private final int id;
    private final String title;
    private final String thumbnail;

    public Game(final int id, final String title, final String thumbnail) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
