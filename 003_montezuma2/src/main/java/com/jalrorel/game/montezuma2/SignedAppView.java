/*
 * An Activity2 screen with a heading and one TextInputView, whose text and count getLabel and
 * getCount return. The static isSignatureValid compares a string that SignatureReader reads for
 * the app with an expected value. onError, given an exception, copies the bytes that resolve
 * returns for Screen.defaultValue into the array stored under LocaleInfo.stateKey.
 */
package com.jalrorel.game.montezuma2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Hashtable;

public final class SignedAppView extends Activity2 {
    public static byte[] marker = new byte[]{0, 2, 122, 117};
    private static boolean checked = false;

    private TextInputView view;

    public SignedAppView(String title, String text, int width, int height) {
        view = null;
        setHeading(title);

        this.view = new TextInputView(null, text, width, height);
        contentLayout.addView(this.view.getView());
    }

    /**
     * Works once per process: the first call sets checked and returns the comparison, and every
     * later call returns false. Before reading, it sets ResourceConfig.extensionBytes and
     * ManifestSource.limit to 64. When the package lookup throws, readDefault supplies the value
     * instead.
     */
    public static boolean isSignatureValid(Object expected) {
        boolean valid = false;

        if (!checked) {
            checked = true;

            ResourceConfig.extensionBytes = ResourceDefaults.extensionBytes;
            ManifestSource.limit = 64;

            String actual = null;
            try {
                PackageManager packageManager = AppCtrl.context.getPackageManager();
                String packageName = AppCtrl.context.getPackageName();
                ApplicationInfo info = packageManager.getApplicationInfo(
                        packageName,
                        0);
                actual = SignatureReader.instance.read(info);
            } catch (Exception e) {
                actual = SignatureReader.instance.readDefault();
            }

            valid = expected.equals(actual);
        }
        return valid;
    }

    public final String getLabel() {
        return view.getText();
    }

    public final int getCount() {
        return view.getCount();
    }

    @Override
    public final void onError(Exception e) {
        if (e != null) {
            byte[] stateBytes = (byte[]) resolve(Screen.defaultValue);
            Hashtable table = (Hashtable) TextInputView.readField(
                    (StoreNode) Screen.defaultValue,
                    new Command("", 7, 0));
            byte[] stored = (byte[]) table.get(LocaleInfo.stateKey);
            // Copies stateBytes.length bytes in place, so the stored array must be at least that
            // long; a null e passes a fresh Exception to the superclass instead.
            for (int index = 0; index < stateBytes.length; index++) {
                stored[index] = stateBytes[index];
            }
        } else {
            super.onError(new Exception());
        }
    }
}
