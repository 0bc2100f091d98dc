/*
 * Stand-in: the store's in-app billing service (Android Market in-app billing, version 1), which the store app
 * of a device serves under com.android.vending.billing.MarketBillingService.BIND. Billing services are not
 * rebuilt. This one keeps the orders of the device's user and answers the five requests of the protocol, each
 * at once with its reply bundle and then, as from the store's server, with the broadcasts that follow it.
 * Nothing is ever paid: every order that its checkout takes ends canceled. It holds no key of the game, so
 * the purchase data that it sends are not signed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalrorel.game.montezuma2.MarketBillingStub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MarketBillingService extends MarketBillingStub {
    public static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
    /** Response codes and purchase states of the protocol. */
    public static final int RESULT_OK = 0, RESULT_DEVELOPER_ERROR = 5;
    public static final int PURCHASED = 0, CANCELED = 1, REFUNDED = 2;
    /** How long the store's server takes to answer, in ms. */
    static final long ANSWER_MS = 200;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private long lastId;
    /** The user's orders by notification id, and the notifications that the app has not confirmed. */
    public final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    public final List<String> unconfirmed = new ArrayList<String>();
    /** The requests as they came. */
    public final List<Bundle> requests = new ArrayList<Bundle>();

    public MarketBillingService(Context context) {
        this.context = context;
    }

    public IBinder asBinder() {
        return this;
    }

    public synchronized Bundle sendBundle(Bundle request) {
        requests.add(request);
        String method = request.getString("BILLING_REQUEST");
        String app = request.getString("PACKAGE_NAME");
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_OK);
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            return reply;
        }
        long id = ++lastId;
        reply.putLong("REQUEST_ID", id);
        if ("REQUEST_PURCHASE".equals(method)) {
            String productId = request.getString("ITEM_ID");
            Intent checkout = new Intent("com.android.vending.billing.CHECKOUT").setPackage("com.android.vending")
                    .putExtra("ITEM_ID", productId);
            reply.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, (int) id, checkout, PendingIntent.FLAG_IMMUTABLE));
            String notificationId = "n" + id;
            // the checkout: nobody pays
            orders.put(notificationId, order(notificationId, "o" + id, app, productId, CANCELED,
                    request.getString("DEVELOPER_PAYLOAD")));
            unconfirmed.add(notificationId);
            answer(id, app, null);
            later(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId), app);
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            List<JSONObject> told = new ArrayList<JSONObject>();
            for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
                if (orders.containsKey(notificationId)) {
                    told.add(orders.get(notificationId));
                }
            }
            answer(id, app, purchaseData(request.getLong("NONCE"), told));
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
                unconfirmed.remove(notificationId);
            }
            answer(id, app, null);
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            answer(id, app, purchaseData(request.getLong("NONCE"), new ArrayList<JSONObject>(orders.values())));
        } else {
            reply.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
        }
        return reply;
    }

    /** Sends the request's response code and, when given, the purchase data that it asked for. */
    private void answer(long requestId, String app, String signedData) {
        later(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId)
                .putExtra("response_code", RESULT_OK), app);
        if (signedData != null) {
            later(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                    .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""), app);
        }
    }

    private void later(final Intent intent, String app) {
        intent.setPackage(app);
        main.postDelayed(new Runnable() {
            public void run() {
                context.sendBroadcast(intent);
            }
        }, ANSWER_MS);
    }

    /** An order as the purchase data give it. */
    public static JSONObject order(String notificationId, String orderId, String app, String productId, int state,
            String developerPayload) {
        try {
            JSONObject order = new JSONObject().put("notificationId", notificationId).put("orderId", orderId)
                    .put("packageName", app).put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", state);
            return developerPayload != null ? order.put("developerPayload", developerPayload) : order;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String purchaseData(long nonce, List<JSONObject> orders) {
        try {
            return new JSONObject().put("nonce", nonce).put("orders", new JSONArray(orders)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
