/*
 * Routes incoming broadcasts by their action string: the install-referrer action goes to a new
 * AnalyticsReceiver, and the three billing actions go to a new BillingReceiver. A null intent or
 * any other action is ignored.
 */
package com.jalrorel.game.montezuma2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.AnalyticsReceiver;

public class CommonReceiver extends BroadcastReceiver {
	private static String in_app_notify = "com.android.vending.billing.IN_APP_NOTIFY";
	private static String billing_res_codes = "com.android.vending.billing.RESPONSE_CODE";
	private static String market_purchase = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	private static String install_referrer = "com.android.vending.INSTALL_REFERRER";

	@Override
	public void onReceive(Context context, Intent intent) {
        if (intent != null) {
	        final String action = intent.getAction();
	        // A fresh delegate is built for each broadcast, so this receiver keeps no state
	        // between calls.
	        if (install_referrer.equals(action)) {
	            new AnalyticsReceiver().onReceive(context, intent);
	        } else if (in_app_notify.equals(action) || billing_res_codes.equals(action) || market_purchase.equals(action)) {
	        	new BillingReceiver().onReceive(context, intent);
	        }
        }
    }
}
