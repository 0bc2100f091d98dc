/*
 * Stand-in: Facebook SDK 3's Graph request for the user ("/me"). Only an opened session can ask
 * it, and none opens here (see Session), so it never answers.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static Request newMeRequest(final Session session, final GraphUserCallback callback) {
        return new Request();
    }

    public void executeAsync() {
    }
}
