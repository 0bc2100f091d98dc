/*
 * Sets up the SDK when the host process starts and then keeps a small background schedule on a
 * Handler. onCreate loads device and app facts into static fields, opens storage and EventBus, and
 * throws if no application id is configured. It then sets the locale pack path and info under
 * LocaleSettings.LOCK, starts the image loader, and loads or generates the identity values kept in
 * preferences. Message 18900, posted by refreshLater, either starts a SyncThread or loads the
 * locale pack, then schedules message 18901. Message 18901 refreshes attributions and posts itself
 * again every 86400000 ms.
 */
package com.telbevio.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;

/**
 * you may create own subclass inherited from this class in your project.
 * you can also use a pure instance of this if you don't. Be sure you have
 * specified the application id in AndroidManifest.xml as
 * <code>android:name="com.telbevio.sdk.applicationId"</code>.
 */
public class ZeeApplication extends Application implements Callback, Refreshable {
    private static String  versionName;
    private static String  androidId;
    private static String  userAgent;
    private static StoreProvider   config;

    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before refreshLater is called below. It is bound to the main thread's looper, so
        // the posted messages run only after onCreate returns.
        handler = new Handler(this);

        ResourceHelper.init(this, new String[]{
                "plumbblc", "plumbc__", "plumbc_b", "plumblic", "plumbmec"
        });

        Context context = getApplicationContext();
        versionName = getAppVersion(context);
        androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        // A throwaway WebView reads the default user-agent string; WebView has to be built on the
        // main thread, which onCreate runs on.
        userAgent = new WebView(context).getSettings().getUserAgentString();
        config = AppDatabase.getInstance(context);
        AuthService.getInstance().setProfileStore(config.getProfileStore());

        EventBus.getInstance().init(context);

        // Startup fails with IllegalStateException when the manifest has no application id, before
        // any SDK listener is registered.
        if (AppConfig.getInstance().load(context).getApplicationId() == null) {
            throw new IllegalStateException("Please be sure you have specified application id got from TelbeVio Inc." +
                    " as " + "android:name=\"com.telbevio.sdk.applicationId\"" + " in AndroidManifest.xml");
        }

        TelbeVio.initialize();

        LocaleSettings localeSettings = LocaleSettings.getInstance();
        File intFolder = getDir("locales", Context.MODE_PRIVATE);
        String absolutePath = intFolder.getAbsolutePath();

        Character chr = absolutePath.charAt(absolutePath.length() - 1);

        synchronized(LocaleSettings.LOCK) {
            localeSettings.basePath = absolutePath;
            // Guarantees a trailing slash, so ".../app_locales" becomes ".../app_locales/" and
            // file names can be appended directly.
            if (chr != '/') {
                localeSettings.basePath += '/';
            }
            // Pack id and size are read from slots 0 and 1, still under the lock so no reader sees
            // the new path with stale pack info.
            int[] sizes = localeSettings.readPackInfo();
            localeSettings.packId = sizes[0];
            localeSettings.packSize = sizes[1];
        }

        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        ImageLoader.getInstance().init(new CacheConfig().build(context));

        ZeeIdentity.init();

        ZeeIdentity.udid = ResourceHelper.getPreference(context, "udid");
        ZeeIdentity.fbAttr = ResourceHelper.getPreference(context, "fb_attr");
        ZeeIdentity.gaAttr = ResourceHelper.getPreference(context, "ga_attr");

        // ----- identity
        if (ZeeIdentity.udid == null) {
            ZeeIdentity.udid = ZeeIdentity.generateUdid(context);
        }
        if (ZeeIdentity.udid != null) {
            ResourceHelper.putPreference(context, "udid", ZeeIdentity.udid);
            if (this != null) {
                String udid = ZeeIdentity.udid;
                refreshLater();
            }
        }
        // Attributions are fetched when any of the three identity values is still missing, with
        // this application as the refresh target.
        if (ZeeIdentity.fbAttr == null
                || ZeeIdentity.gaAttr == null
                || ZeeIdentity.udid == null) {
            ZeeIdentity.updateAttributions(context, this);
        }
    }

    public static StoreProvider getConfig() {
        return config;
    }

    @Override
    public boolean handleMessage(Message message) {
        Context ctx = getApplicationContext();
        switch (message.what) {
            case 18900:
                final LocaleSettings localeSettings = LocaleSettings.getInstance();
                // Unauthorized sessions start a SyncThread; authorized ones load the locale pack
                // for the current packId.
                if (!TelbeVio.isAuthorized()) { // not authorized
                    new SyncThread(ctx, null).start();
                } else {
                    localeSettings.loadPack(ctx, localeSettings.packId, null);
                }
                long current = System.currentTimeMillis();

                SharedPreferences prefs = ctx.getSharedPreferences("zr_prefs", 0);
                long then = prefs.getLong("last_social_upd_time", 0L);
                // With no stored time, the last update counts as now, so the first attribution
                // refresh waits a full day.
                if (then == 0) {
                    then = System.currentTimeMillis();
                }
                // one day since the last social update
                long delay = 86400000L - (current - then);
                // Example: a last update 20 hours ago gives a 4-hour delay; one more than 24 hours
                // ago gives a negative value, which becomes 0 and runs at once.
                if (delay < 0) {
                    delay = 0;
                }
                handler.sendEmptyMessageDelayed(18901, delay);

                break;
            case 18901:
                ZeeIdentity.updateAttributions(ctx, null);
                handler.sendEmptyMessageDelayed(18901, 86400000L);
                break;
            default:break;
        }
        // Returning true marks every message as handled here, including unknown ones.
        return true;
    }

    @Override
    public final void refreshLater() {
        handler.sendEmptyMessage(18900);
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getAndroidId() {
        return androidId;
    }

    /**
     * Returns null when the package manager cannot find this app's own package.
     */
    private static String getAppVersion(Context context) {
        String versionName = null;
        try {
            final PackageManager pm = context.getPackageManager();

            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    @Override
    public void onLowMemory() {
        Log.e("ZeeApplication", "onLowMemory has occured");
        super.onLowMemory();
        // After logging, the image loader cache is trimmed using a factor of 0.25.
        ImageLoader.getInstance().trimMemory(0.25);
    }
}
