package com.telbevio.sdk;

/**
 * The partner games of the SDK's home, with images of the given size.
 */
public final class GamesRequest extends Request2 {
    public GamesRequest() {
        super(GamesResponse.class);
    }
}
