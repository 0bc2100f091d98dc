package com.telbevio.sdk;

/**
 * Points the user earned in the game: the sum and its second value (the game sends the seconds
 * the level took).
 */
public final class PointsRequest extends Request2 {
    public PointsRequest(final int sum, final int country) {
        super(GenericResponse.class);
        put("sum", sum);
        put("c", country);
    }
}
