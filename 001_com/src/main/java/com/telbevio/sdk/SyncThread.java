package com.telbevio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The first call of a session without a user: an empty impression, whose reply brings the ad
 * flags and settings. The reply goes to the bus and then to the callback, if any, on the main
 * thread.
 */
public final class SyncThread extends Thread {
    private final Context context;
    private final ProfileCallback callback;

    public SyncThread(final Context context, final ProfileCallback callback) {
        super("ZeeSync");
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ImpressionRequest request = new ImpressionRequest();
        request.setCallback(callback);
        final BaseResponse response = RequestExecutor.getInstance().perform(request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                RequestExecutor.deliver(request, response);
            }
        });
    }
}
