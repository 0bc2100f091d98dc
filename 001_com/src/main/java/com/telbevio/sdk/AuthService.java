package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's session: a registration or a login reply (AuthResponse) carries it (au), the profile
 * store keeps it with the user's profile, and every request sends it. Subscribers hear the
 * avatar's address whenever the profile comes.
 */
public final class AuthService {
    private static AuthService instance;

    private ProfileStoreApi store;
    private final List<ResultCallback<String>> subscribers = new ArrayList<ResultCallback<String>>();

    public static synchronized AuthService getInstance() {
        if (instance == null) {
            instance = new AuthService();
        }
        return instance;
    }

    public void setProfileStore(final ProfileStoreApi store) {
        this.store = store;
    }

    String getSessionId() {
        return store == null ? null : store.getSessionId();
    }

    public boolean isAuthorized() {
        return getSessionId() != null;
    }

    public boolean isLoggedIn() {
        return isAuthorized();
    }

    /** Sends a request whose reply opens a session; false when it was not sent. */
    public boolean send(final Request2 request, final ProfileCallback callback) {
        if (request == null) {
            return false;
        }
        request.setCallback(new Keeper(callback, true));
        EventBus.getInstance().post(request);
        return true;
    }

    public void login(final String email, final String password, final ProfileCallback callback) {
        LoginRequest request = new LoginRequest();
        request.put("e", email);
        request.put("p", password);
        send(request, callback);
    }

    void openSession(final AuthResponse response) {
        store.setSessionId(response.getAuthToken());
    }

    public void logout() {
        store.clear();
    }

    /** Fetches the profile; the store keeps it. */
    public void requestProfile(final ProfileCallback callback) {
        ProfileRequest request = new ProfileRequest();
        request.setCallback(new Keeper(callback, false));
        EventBus.getInstance().post(request);
    }

    /** The profile kept last (null when none), and a fresh one later to the callback. */
    public GetProfileResponse getProfile(final ProfileCallback callback) {
        requestProfile(callback);
        return getStoredProfile();
    }

    GetProfileResponse getStoredProfile() {
        String json = store == null ? null : store.getUserObject();
        if (json == null) {
            return null;
        }
        try {
            GetProfileResponse response = new GetProfileResponse();
            response.setKey("profile");
            response.parse(new JSONObject().put("profile", new JSONObject(json)));
            return response;
        } catch (JSONException | MissingParamException e) {
            return null;
        }
    }

    public void loadUser(final ProfileCallback callback) {
        requestProfile(callback);
    }

    public void requestPoints(final ProfileCallback callback) {
        requestProfile(callback);
    }

    public void subscribe(final ResultCallback<String> subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unsubscribe(final ResultCallback<String> subscriber) {
        subscribers.remove(subscriber);
    }

    void keepProfile(final GetProfileResponse response) {
        store.setUserObject(response.getData().toString());
        String avatar = response.getData().optString("av", null);
        if (avatar != null) {
            store.setAvatarObject(avatar);
        }
        for (ResultCallback<String> subscriber : new ArrayList<ResultCallback<String>>(subscribers)) {
            subscriber.onResult(store.getAvatarObject());
        }
    }

    /** Keeps the session (or the profile) of a successful reply, then tells the caller. */
    private static final class Keeper implements ProfileCallback {
        private final ProfileCallback callback;
        private final boolean session;

        Keeper(final ProfileCallback callback, final boolean session) {
            this.callback = callback;
            this.session = session;
        }

        public void onSuccess(final BaseResponse response) {
            if (session) {
                getInstance().openSession((AuthResponse) response);
            } else {
                getInstance().keepProfile((GetProfileResponse) response);
            }
            if (callback != null) {
                callback.onSuccess(response);
            }
        }

        public void onFailure(final BaseResponse response) {
            if (callback != null) {
                callback.onFailure(response);
            }
        }
    }
}
