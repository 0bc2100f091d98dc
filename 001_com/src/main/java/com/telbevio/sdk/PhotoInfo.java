package com.telbevio.sdk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A game's platform button: its image (i) and the store's address (l).
 */
public class PhotoInfo implements Serializable {
    @SerializedName("i")
    private String imageUrl;
    @SerializedName("l")
    private String link;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
