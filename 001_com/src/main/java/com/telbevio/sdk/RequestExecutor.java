package com.telbevio.sdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests over HTTP on one worker thread, in the order they come, and hands each reply to
 * the bus and to the request's listener on the main thread. Every request carries the application
 * id (a), the device id (u) and the session (s). A reply that can't be had or read comes as a reply
 * with error code -1.
 */
public final class RequestExecutor {
    public static final int ERROR_TRANSPORT = -1;

    private static RequestExecutor instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    public void execute(final Request2 request) {
        worker.execute(new Runnable() {
            public void run() {
                final BaseResponse response = perform(request);
                main.post(new Runnable() {
                    public void run() {
                        deliver(request, response);
                    }
                });
            }
        });
    }

    static void deliver(final Request2 request, final BaseResponse response) {
        EventBus.getInstance().dispatch(response);
        ProfileCallback listener = request.getListener();
        if (listener != null) {
            if (response.isSuccess()) {
                listener.onSuccess(response);
            } else {
                listener.onFailure(response);
            }
        }
    }

    /** Sends the request and waits for its reply. */
    BaseResponse perform(final Request2 request) {
        BaseResponse response = request.newResponse();
        try {
            response.parse(new JSONObject(post(request)));
            EventBus.getInstance().setAvailable(true);
        } catch (IOException e) {
            EventBus.getInstance().setAvailable(false);
            response = error(request, e);
        } catch (JSONException | MissingParamException e) {
            response = error(request, e);
        }
        return response;
    }

    private static BaseResponse error(final Request2 request, final Exception e) {
        BaseResponse response = request.newResponse();
        try {
            JSONObject data = new JSONObject().put("_e", ERROR_TRANSPORT).put("_t", String.valueOf(e));
            response.parse(new JSONObject().put(request.getName(), data));
        } catch (JSONException ignored) {
        }
        return response;
    }

    private static String post(final Request2 request) throws IOException {
        String base = AppConfig.getInstance().getServerUrl();
        if (base == null) {
            throw new IOException("no com.telbevio.sdk.serverUrl");
        }
        StringBuilder form = new StringBuilder();
        append(form, "a", AppConfig.getInstance().getApplicationId());
        append(form, "u", ZeeIdentity.udid);
        append(form, "s", AuthService.getInstance().getSessionId());
        for (Map.Entry<String, String> e : request.params.entrySet()) {
            append(form, e.getKey(), e.getValue());
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + request.getName()).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (ZeeApplication.getUserAgent() != null) {
                c.setRequestProperty("User-Agent", ZeeApplication.getUserAgent());
            }
            OutputStream out = c.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    private static void append(final StringBuilder form, final String key, final String value) throws IOException {
        if (value != null) {
            form.append(form.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
    }
}
