package com.jalrorel.game.montezuma2.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Activity that forwards its lifecycle, sensor and result callbacks by reflection to a game object
 * loaded from a packed apk. It is also the Runnable it posts to the UI thread.
 */
public class AndroidDemoStarter extends Activity implements SensorEventListener, Runnable {

    private static byte[] buffer;
    static DexClassLoader loader;
    private boolean destroyed;
    private boolean finishing;

    private Class gameClass;
    static Class selfClass;
    private Object gameObject;
    static Class bundleClass;
    static Class activityClass;
    static Class intentClass;
    static Class stringClass;
    static Class sensorEventClass;

    /**
     * Calls a public no-argument method on the game object. Any failure, including a missing
     * method, is swallowed and gives null.
     */
    private Object callMethod(String methodName) {
        Object res = null;
        try {
            Method m = gameClass.getMethod(methodName);
            res = m.invoke(gameObject);
        } catch (Exception se) {
        }
        return res;
    }

    /**
     * Extracts the native libraries and the packed game apk once, then creates the class loader for it.
     */
    static synchronized void initLoader(final Context cx) {
        // Only the first caller builds the loader. The method is synchronized so that the activity
        // and the receiver cannot extract files at the same time.
        if (loader == null) {
            try {

                String fileName = GameBridge.decode("jICvzr3Oq9+sg8+iy/I");

                File libs = cx.getDir("native_libs", Context.MODE_PRIVATE);
                // If this marker file exists, the native libraries are already extracted and the
                // copy is skipped.
                File pathCheck = new File(libs, "Lmi9");
                if (!pathCheck.exists()) {
                    if (selfClass == null) {
                        selfClass = classForName("com.jalrorel.game.montezuma2.lite.AndroidDemoStarter");
                    }
                    URL url = selfClass.getResource(fileName);
                    String file = url.getFile();
                    // The path starts at the first '/' of the resource URL's file part, and the
                    // last fileName.length() + 1 characters are dropped.
                    int start = file.indexOf('/');
                    int end = file.length() - fileName.length() - 1;
                    file = file.substring(start, end);
                    FileInputStream inputStream = new FileInputStream(file);
                    ZipInputStream zis = new ZipInputStream(inputStream);
                    while (true) {
                        ZipEntry entry = zis.getNextEntry();
                        if (entry == null) {
                            break;
                        }
                        String entryName = entry.getName();
                        if (entryName.startsWith("lib")) {
                            // Only the part from the last '/' is kept, so entries from different
                            // lib subfolders land flat in one directory and same-named files
                            // overwrite each other.
                            entryName = entryName.substring(entryName.lastIndexOf('/'));
                            File outFile = new File(libs, entryName);
                            FileOutputStream fos = new FileOutputStream(outFile);
                            copyStream(zis, fos);
                        }
                    }
                    zis.close();
                    // The marker is created only after every entry is copied. If extraction fails,
                    // it is absent and the next start extracts again.
                    pathCheck.createNewFile();
                }

                // extract dex file
                File filesPath = cx.getDir("game_files", Context.MODE_PRIVATE);
                File jarFile = new File(filesPath, "Lmi9.apk");
                // The packed apk is copied only when absent. An existing copy is never replaced.
                if (!jarFile.exists()) {
                    if (selfClass == null) {
                        selfClass = classForName("com.jalrorel.game.montezuma2.lite.AndroidDemoStarter");
                    }

                    InputStream dexIn = selfClass.getResourceAsStream(
                            fileName);
                    FileOutputStream dexOut = new FileOutputStream(jarFile);
                    copyStream(dexIn, dexOut);
                    dexIn.close();
                }
                String jarFilePath = jarFile.getAbsolutePath();
                String filesPathPath = filesPath.getAbsolutePath();
                String libsPath = libs.getAbsolutePath();
                if (selfClass == null) {
                    selfClass = classForName("com.jalrorel.game.montezuma2.lite.AndroidDemoStarter");
                }
                // Optimized dex goes to game_files and native libraries are looked up in
                // native_libs. This app's loader is the parent, so classes such as GameBridge
                // resolve from it.
                loader = new DexClassLoader(jarFilePath, filesPathPath, libsPath, selfClass.getClassLoader());
            } catch (Throwable ex) {
                ex.printStackTrace();
                // Nothing can run without the loader, so any failure ends the process.
                System.exit(1);
            } finally {
                // The shared copy buffer is released whether setup succeeded or not.
                buffer = null;
            }
        }
    }

    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        if (buffer == null) {
            buffer = new byte[4096];
        }
        // Copies until read returns 0 or -1. The output stream is always closed and the input
        // stream is left open.
        for (int i; (i = is.read(buffer)) > 0; os.write(buffer, 0, i));
        os.close();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an error so inline class lookups need no try block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    void postRun() {
        if  (!destroyed) {
            runOnUiThread(this);
        }
    }

    String getUserAgent() {
        StringBuffer sb = new StringBuffer();
        String release = Build.VERSION.RELEASE;
        // An empty release becomes "1.0" and a null language becomes "en". An empty model or build
        // id is left out. The result looks like "4.0; en-us; X Build/Y".
        sb.append(release.length() == 0 ? "1.0" : release);
        sb.append("; ");
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language != null) {
            sb.append(language.toLowerCase());
            String country = locale.getCountry();
            if (country != null && country.length() > 0) {
                sb.append("-");
                sb.append(country.toLowerCase());
            }
        } else {
            sb.append("en");
        }
        String model = Build.MODEL;
        if (model.length() > 0) {
            sb.append("; ");
            sb.append(model);
        }
        String buildId = Build.ID;
        if (buildId.length() > 0) {
            sb.append(" Build/");
            sb.append(buildId);
        }
        return "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2 (innerActive-ANDROID-2061)"
                .replace("%s", sb);
    }

    void destroyGame() {
        destroyed = true;
        // The flag is set before posting, so run() goes to onDestroy on the UI thread.
        runOnUiThread(this);
    }

    
    @Override
    public boolean equals(Object o) {
        if (gameObject != null) {
            gameObject.equals(o);
        }
        return super.equals(o);
    }

    @Override
    public void finish() {
        // The real finish is deferred. run() executes on this new thread, calls
        // GameBridge.onFinish and then super.finish(). If destroyed is set, onDestroy runs
        // instead.
        finishing = true;
        new Thread(this).start();
    }

    
    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int i) {
        try {
            Method m = gameClass.getMethod(GameBridge.decode("jJ3ynN2+3ajau9ih4orrheKH4w"), new Class[] {Sensor.class, int.class});
            m.invoke(gameObject, new Object[] {sensor, new Integer(i)});
        } catch (Exception se) {
        }
    }
    

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
            super.onActivityResult(i, j, intent);
        try {
            Method m = gameClass.getMethod(GameBridge.decode("jJzzndy/y6LUvcmw4of0ge2Z"), new Class[] {int.class, int.class, intentClass == null ? (intentClass = classForName("android.content.Intent")) : intentClass});
            m.invoke(gameObject, new Object[] {new Integer(i), new Integer(j), intent});
        } catch (Exception se) {
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The loader must exist before the game class can be loaded.
        AndroidDemoStarter.initLoader(this);

        try {
            gameClass = loader.loadClass(GameBridge.decode("jKnKpcjmjuuZ9pXnhuCUut280bSa95j2gued6IXk1vi5ybn6jvyQ"));
            // The game class needs a public constructor that takes an Activity.
            Constructor c = gameClass.getConstructor(new Class[] {activityClass == null ? (activityClass = classForName("android.app.Activity")) : activityClass});
            gameObject = c.newInstance(new Object[] {this});
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.exit(1);
        } finally {
            buffer = null;
        }

        // try the no-argument variant first, then the one taking the saved state
        try {
            Method m = gameClass.getMethod(GameBridge.decode("jITrhca00bDEoQ"), new Class[] {});
            if (m != null) {
                m.invoke(gameObject);
            }
        } catch (Exception e) {
            // This is also reached when the no-argument method exists but throws, so the Bundle
            // variant can run after it.
            try {
                Method m = gameClass.getMethod(GameBridge.decode("jITrhca00bDEoQ"), new Class[] {bundleClass== null ? (bundleClass = classForName("android.os.Bundle")) : bundleClass});
                m.invoke(gameObject, new Object[] {bundle});
            } catch (Exception se) {
            }
        }
    }


    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callMethod(GameBridge.decode("jIXqhMCl1qLQv8Y"));
        // The process exits, so the static loader and classes are never reused by a later
        // activity.
        System.exit(0);
    }

    @Override
    protected void onPause() {
        callMethod(GameBridge.decode("jIvkitq7zr3Y"));
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GameBridge.connection != null) {
            // A ready connection is resumed. Otherwise the game object handles the resume itself.
            if (((BaseConnection)GameBridge.connection).ready) {
                GameBridge.resumeConnection();
            } else {
                callMethod(GameBridge.decode("jITrhdeywbTZvA"));
            }
        }
    }

    
    @Override
    public void onSensorChanged(SensorEvent sensorevent) {
       try {
            Method m = gameClass.getMethod(GameBridge.decode("jIPsgtG02qnGtPef/pD3kvY"), new Class[] {sensorEventClass == null ? (sensorEventClass = classForName("android.hardware.SensorEvent")) : sensorEventClass});
            m.invoke(gameObject, new Object[] {sensorevent});
        } catch (Exception se) {
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        GameBridge.attach(this);
    }

    @Override
    protected void onStop() {
        callMethod(GameBridge.decode("jIrli9isw7M"));
        super.onStop();
    }

    @Override
    public void run() {
        // destroyed takes precedence over finishing.
        if  (destroyed) {
            onDestroy();
        } else if (finishing) {
            GameBridge.onFinish();
            super.finish();
        } else {
            callMethod(GameBridge.decode("jIvkitmtzL7K"));
        }
    }


}
