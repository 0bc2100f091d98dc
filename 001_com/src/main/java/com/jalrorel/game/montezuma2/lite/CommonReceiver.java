package com.jalrorel.game.montezuma2.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

/**
 * Forwards broadcasts to a receiver class of the same name loaded from the game apk.
 */
public class CommonReceiver extends BroadcastReceiver {

    private Object receiver;
    private Method onReceiveMethod;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("CommonReciever.onReceive: context=" + context + ", intent=" + intent);
        // A broadcast can arrive before any activity has started, so the loader is ensured here.
        AndroidDemoStarter.initLoader(context);
        synchronized (this) {
            // The instance is created once per receiver object. If it fails, receiver stays null,
            // the call below fails and is only logged, and the next broadcast tries again.
            if (receiver == null) {
                try {
                    Class loaderClass = AndroidDemoStarter.loader.loadClass("com.jalrorel.game.montezuma2.CommonReceiver");
                    receiver = loaderClass.newInstance();
                    onReceiveMethod = loaderClass.getMethod("onReceive", new Class[] {contextClass == null ? (contextClass = classForName("android.content.Context")) : contextClass, intentClass == null ? (intentClass = classForName("android.content.Intent")) : intentClass});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            onReceiveMethod.invoke(receiver, new Object[] {context, intent});
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class intentClass;
    static Class contextClass;
}
