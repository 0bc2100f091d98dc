/*
 * Sends a text SMS and blocks until the platform reports the outcome. sendSms registers a fresh
 * receiver for the sent action, splits the text into parts that share one PendingIntent, then
 * polls that receiver. onReceive counts pendingParts down on success and marks failure on any
 * other result code.
 */
package com.jalrorel.game.montezuma2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telephony.gsm.SmsManager;

import java.util.ArrayList;

public class SMSHandler extends BroadcastReceiver {
	private static String sentAction = "SMS_SENT";
	/**
	 * 0 while waiting, 1 once all parts succeed, 2 after any failure; volatile so the polling loop
	 * sees what onReceive writes.
	 */
	private volatile int resultStatus = 0;
	private volatile int pendingParts = 0;

  public static boolean sendSms(String recipient, String text) {
  	boolean success = false;
	SMSHandler receiver = new SMSHandler();
	boolean registered = false;
	try {
		AppCtrl.activity.registerReceiver(receiver, new IntentFilter(sentAction));
		registered = true;
		Intent sentIntent = new Intent(sentAction);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(AppCtrl.activity, 0, sentIntent, 0);

		SmsManager sms = SmsManager.getDefault();
		ArrayList<String> parts = sms.divideMessage(text); 
		receiver.pendingParts = parts.size();
		ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
		for (int i = 0; i < receiver.pendingParts; i++)
		    sentPIs.add(pendingIntent);
		sms.sendMultipartTextMessage(recipient, null, parts, sentPIs, null);

		// Polls every 40 ms with no timeout, until onReceive sets a nonzero status.
		while (receiver.resultStatus == 0)
			SystemClock.sleep(40);
		AppCtrl.activity.unregisterReceiver(receiver);
		success = (receiver.resultStatus == 1);
	} catch (Exception e) {
		e.printStackTrace();
		if (registered)
			AppCtrl.activity.unregisterReceiver(receiver);
	}
	return success;
  }

  public static final boolean isSupported() {
    return true;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
	  synchronized(this) {
		  if (getResultCode() == Activity.RESULT_OK) {
			  pendingParts--;
			  if (pendingParts <= 0) {
				  resultStatus = 1;
			  }
		  } else {
			  resultStatus = 2;
		  }
	  }
  }
}
