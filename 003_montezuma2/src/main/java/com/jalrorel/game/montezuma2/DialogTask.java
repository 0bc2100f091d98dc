/*
 * Runs small UI jobs as a Runnable chosen by a command number. Command 0 shows a non-cancelable
 * alert with an optional title, an HTML message and up to two buttons. Command 1 dismisses the
 * dialog held in the shared static currentDialog, and command 2 shows a toast. Showing a dialog
 * first dismisses any existing one through a nested task, so at most one alert is tracked at a
 * time. The class also holds static helpers for a device identifier, quiet stream closing,
 * permission checks, a decoded key string and a null-marker round trip.
 */
package com.jalrorel.game.montezuma2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;

public final class DialogTask implements Runnable {
    private static final DialogDismissListener keyListener;
    /**
     * Shared between commands 0 and 1; it is set only after show() returns and cleared after
     * dismissal.
     */
    static Dialog currentDialog;
    /**
     * The value -1 means idle. run() puts it back to -1 in its finally block, and the wait loop in
     * command 0 relies on that.
     */
    private int command = -1;
    /**
     * Holds a String[4] of title, message, positive label and negative label for command 0, or an
     * Object[] of a String and an Integer duration for command 2.
     */
    private Object arguments = null;
    private static final byte[] keyBytes;
    
    @Override
    public final void run() {
        try {
            switch (this.command) {
                default: {
                    return;
                }
                case 0: {
                    try {
                        if (DialogTask.currentDialog != null) {
                            final DialogTask dismissTask = new DialogTask(1, null);
                            dismissTask.run();
                            // run() resets command to -1 in its finally block, so this loop ends
                            // once the nested dismissal has finished.
                            while (dismissTask.command != -1) {
                                SystemClock.sleep(30L);
                            }
                        }
                        final String[] args = (String[])this.arguments;
                        final String title = args[0];
                        final String message = args[1];
                        final String positiveLabel = args[2];
                        final String negativeLabel = args[3];
                        final AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);
                        builder.setOnKeyListener(DialogTask.keyListener);
                        if (title != null) {
                            builder.setTitle(title);
                        }
                        if (message != null) {
                            // The message is parsed as HTML, so tags in it are rendered rather
                            // than shown as text.
                            builder.setMessage(Html.fromHtml(message));
                        }
                        if (positiveLabel != null) {
                            builder.setPositiveButton(positiveLabel, DialogTask.keyListener);
                        }
                        if (negativeLabel != null) {
                            builder.setNegativeButton(negativeLabel, DialogTask.keyListener);
                        }
                        final Dialog dialog = builder.create();
                        // The dialog is not cancelable, so back and outside taps do not close it;
                        // key events still go to keyListener.
                        dialog.setCancelable(false);
                        dialog.show();
                        DialogTask.currentDialog = dialog;
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                    }
                    break;
                }
                case 1: {
                    try {
                        DialogTask.currentDialog.dismiss();
                        SystemClock.sleep(50L);
                        DialogTask.currentDialog = null;
                    }
                    catch (Throwable t2) {
                        t2.printStackTrace();
                    }
                    break;
                }
                case 2: {
                    final Object[] args = (Object[])this.arguments;
                    // args[1] is used as the toast duration, for example Toast.LENGTH_SHORT or
                    // Toast.LENGTH_LONG.
                    Toast.makeText(AppCtrl.context, (String)args[0], ((Integer)args[1]).intValue()).show();
                    break;
                }
            }
        }
        finally {
            // This runs on every exit, including the default return and thrown exceptions, so the
            // task always reports idle after run().
            this.command = -1;
        }
    }
    
    /**
     * If the telephony lookup throws, the id falls back to Build.MODEL, and then to "9" when the
     * model is empty. Every non-word character is then stripped, so "Pixel 4a (5G)" becomes
     * "Pixel4a5G". A null id stays null, because the failing replace is ignored.
     */
    public static final String getDeviceId2() {
        String deviceId;
        try {
            deviceId = ((TelephonyManager)AppCtrl.context.getSystemService("phone")).getDeviceId();
        }
        catch (Exception ex) {
            if (Build.MODEL != null && Build.MODEL.length() > 0) {
                deviceId = Build.MODEL;
            }
            else {
                deviceId = "9";
            }
        }
        try {
            deviceId = deviceId.replaceAll("\\W", "");
        }
        catch (Exception ex2) {}
        return deviceId;
    }
    
    /**
     * The stream is closed only if it is non-null, and any exception from close() is ignored.
     */
    public static final void closeQuietly(final InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Output-stream counterpart of the method above, with the same null check and the same ignored
     * exceptions.
     */
    public static final void closeQuietly(final OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * The result of checkPermission for this app's package is compared with 0, which is
     * PackageManager.PERMISSION_GRANTED. Any exception gives false.
     */
    public static final boolean hasPermission(final String permission) {
        boolean granted = false;
        try {
            if (AppCtrl.context.getPackageManager().checkPermission(permission, AppCtrl.context.getPackageName()) == 0) {
                granted = true;
            }
        }
        catch (Exception ex) {}
        return granted;
    }
    
    /**
     * Passes the static keyBytes to Font.decode with the flag true and returns the resulting
     * string.
     */
    public static final String getEncodedKey() {
        return Font.decode(DialogTask.keyBytes, true);
    }
    
    /**
     * Inverse of toNullMarker: the exact string "_nullUTFnull_" becomes null, and every other
     * value, including null itself, is returned unchanged.
     */
    public static final String fromNullMarker(final String value) {
        Object nullMarker = value;
        if ("_nullUTFnull_".equals(value)) {
            nullMarker = null;
        }
        return (String)nullMarker;
    }
    
    private DialogTask(final int command, final Object arguments) {
        this.command = command;
        this.arguments = arguments;
    }
    
    /**
     * Maps null to the marker "_nullUTFnull_", which fromNullMarker maps back to null; non-null
     * values pass through unchanged.
     */
    public static final String toNullMarker(final String value) {
        Object nullMarker = value;
        if (value == null) {
            nullMarker = "_nullUTFnull_";
        }
        return (String)nullMarker;
    }
    
    static {
        // One listener instance serves as the key listener and as the click listener for both
        // dialog buttons.
        keyListener = new DialogDismissListener();
        DialogTask.currentDialog = null;
        // Public key bytes (placeholder).
        keyBytes = new byte[] { 0, 22, 80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82, 95, 80, 85, 66, 76, 73, 67, 95, 75, 69, 89 };
    }
}
