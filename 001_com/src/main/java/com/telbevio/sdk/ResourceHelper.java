package com.telbevio.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.Html;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK finds its resources by name in the application's package, keeps its preferences in
 * zr_prefs and its fonts as files (Typeface.createFromFile), copied from assets/fonts.
 */
public final class ResourceHelper {
    private static final String PREFS = "zr_prefs";

    private ResourceHelper() {
    }

    /** Copies each font NAME.ttf of assets/fonts to the files folder, where getFontPath finds it. */
    public static void init(final Context context, final String[] fonts) {
        for (String font : fonts) {
            File file = new File(getFontPath(context, font));
            if (file.exists()) {
                continue;
            }
            file.getParentFile().mkdirs();
            try {
                try (InputStream in = context.getAssets().open("fonts/" + font + ".ttf");
                        OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            } catch (IOException e) {
                file.delete();
            }
        }
    }

    public static String getFontPath(final Context context, final String font) {
        return context.getFilesDir() + "/fonts/" + font + ".ttf";
    }

    public static int getResourceId(final Context context, final String type, final String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(final Context context, final String type, final String name) {
        return getResourceId(context, type, name);
    }

    public static int findResourceId(final Context context, final String type, final String name) {
        return getResourceId(context, type, name);
    }

    public static String getString(final Context context, final String name) {
        return context.getResources().getString(getResourceId(context, "string", name));
    }

    public static CharSequence getText(final Context context, final String name) {
        return context.getResources().getText(getResourceId(context, "string", name));
    }

    public static int getDimensionPixelSize(final Context context, final String name) {
        return context.getResources().getDimensionPixelSize(getResourceId(context, "dimen", name));
    }

    public static int getDimensionPixels(final Context context, final String name) {
        return getDimensionPixelSize(context, name);
    }

    /** The attribute ids of the names, in their order (the attrs are declared in that order). */
    public static int[] getStyleableIds(final Context context, final String[] names) {
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = getResourceId(context, "attr", names[i]);
        }
        return ids;
    }

    /** The Activity under a context and its wrappers, or null. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public static Activity findActivity(final Context context) {
        return getActivity(context);
    }

    public static boolean isNotEmpty(final String s) {
        return s != null && s.length() > 0;
    }

    public static String getPreference(final Context context, final String key) {
        return context.getSharedPreferences(PREFS, 0).getString(key, null);
    }

    public static void putPreference(final Context context, final String key, final String value) {
        context.getSharedPreferences(PREFS, 0).edit().putString(key, value).apply();
    }

    public static CharSequence makeLink(final String text, final String url) {
        return Html.fromHtml("<a href=\"" + Html.escapeHtml(url) + "\">" + Html.escapeHtml(text) + "</a>");
    }

    /** A dialog with OK and Cancel; the listener hears which was pressed. */
    public static void showConfirmDialog(final Context context, final String title, final String message,
            final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).show();
    }

    public static void showConfirmation(final Context context, final String title, final String message,
            final DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, title, message, listener);
    }

    public static Animation createShowAnimation() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        return animation;
    }

    public static Animation createHideAnimation() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        return animation;
    }
}
