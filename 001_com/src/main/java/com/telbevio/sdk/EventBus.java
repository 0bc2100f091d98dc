package com.telbevio.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's bus: it sends requests (post, send and sendRequest are one), hands every reply to the
 * registered listeners, posts events to the listeners of their class, and keeps the user's points,
 * telling the subscribers when they change.
 */
public final class EventBus {
    private static EventBus instance;
    private static int points;

    private Context context;
    private volatile boolean available = true;
    private final List<ProfileCallback> listeners = new ArrayList<ProfileCallback>();
    private final Map<Class<?>, List<ResultCallback>> eventListeners = new HashMap<Class<?>, List<ResultCallback>>();
    private final List<ResultCallback<Integer>> subscribers = new ArrayList<ResultCallback<Integer>>();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void init(final Context context) {
        this.context = context.getApplicationContext();
    }

    /** Hears every reply. */
    public void register(final Object listener) {
        listeners.add((ProfileCallback) listener);
    }

    public void register(final Class<?> event, final ResultCallback listener) {
        List<ResultCallback> list = eventListeners.get(event);
        if (list == null) {
            eventListeners.put(event, list = new ArrayList<ResultCallback>());
        }
        list.add(listener);
    }

    public void unregister(final Class<?> event, final ResultCallback listener) {
        List<ResultCallback> list = eventListeners.get(event);
        if (list != null) {
            list.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public void postEvent(final Object event) {
        List<ResultCallback> list = eventListeners.get(event.getClass());
        if (list != null) {
            for (ResultCallback listener : new ArrayList<ResultCallback>(list)) {
                listener.onResult(event);
            }
        }
    }

    /** Told the points whenever they change. */
    public void subscribe(final ResultCallback<Integer> subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    /** Stops telling the subscriber the points; call it when the screen that subscribed is destroyed. */
    public void unsubscribe(final ResultCallback<Integer> subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Request2 request) {
        RequestExecutor.getInstance().execute(request);
    }

    public void send(final Request2 request) {
        post(request);
    }

    public void sendRequest(final Request2 request) {
        post(request);
    }

    /** Adds points the user earned; the reply carries the new total. */
    public void sendPoints(final int sum, final int country, final ProfileCallback callback) {
        PointsRequest request = new PointsRequest(sum, country);
        request.setCallback(callback);
        post(request);
    }

    public void sendMoneyStatistics(final String description, final double value, final ProfileCallback callback) {
        MoneyStatisticsRequest request = new MoneyStatisticsRequest(description, value);
        request.setCallback(callback);
        post(request);
    }

    public static int getPoints() {
        return points;
    }

    void setPoints(final int value) {
        if (value != points) {
            points = value;
            for (ResultCallback<Integer> subscriber : new ArrayList<ResultCallback<Integer>>(subscribers)) {
                subscriber.onResult(value);
            }
        }
    }

    /** Initialized, and the server was reached the last time it was tried. */
    public boolean isAvailable() {
        return context != null && available;
    }

    void setAvailable(final boolean available) {
        this.available = available;
    }

    void dispatch(final BaseResponse response) {
        for (ProfileCallback listener : new ArrayList<ProfileCallback>(listeners)) {
            if (response.isSuccess()) {
                listener.onSuccess(response);
            } else {
                listener.onFailure(response);
            }
        }
    }
}
