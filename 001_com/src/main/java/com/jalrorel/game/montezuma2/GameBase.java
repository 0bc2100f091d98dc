/*
 * Base of the game's lifecycle on Android: subclasses implement onStart, onResume and setPaused,
 * and changeState calls the first two when state moves to 1 or 2. It also answers MIDlet-style
 * property lookups from package info or a text resource, opens URLs through a VIEW intent, and
 * turns key codes into action numbers. The constructor installs a text codec and an asset cipher
 * from the package name, so AppCtrl.activity must already be set.
 */
package com.jalrorel.game.montezuma2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

public abstract class GameBase
{
    protected int state;
    private String appName;
    private static final byte[] pathBytes = {
        47, 114, 115, 117
    };
    /**
     * Parsed once from the resource named by pathBytes and shared by all instances; it is non-null
     * even after a failed read, so reading is never retried.
     */
    private static Hashtable properties = null;
    public static int packageFlags = 128;

	static
	{
        // Runs when the class loads, before any instance exists, so getManifestValue can compare
        // keys against midletNameKey.
        GameScreen.midletNameKey = new _EMPTY_MIDLET_();
	}

    protected GameBase()
    {
        // Returned for the MIDlet-Vendor key.
        appName = "Sample Vendor";
        state = 0;
        TextFont.fallbackCodec = new SignatureChecker((new String(new byte[] {
            0, 6, -48, -67, -48, -80, -47, -123
        })), false, 2, 1);
        ObfuscatedAssets.setCipher(new ImageWidget(AppCtrl.activity.getPackageName(), null, 0, AppCtrl.activity.getPackageName()));
    }

    /**
     * Nothing happens when newState equals the current state; 1 runs onStart, 2 runs onResume, and
     * any other value only records the state.
     */
    protected void changeState(int newState)
    {
        if(newState == state)
            return;
        try
        {
            switch(newState)
            {
                case 1: 
                    onStart();
                    break;

                case 2: 
                    onResume();
                    break;

                case 0:
                default:
                    break;
            }
        }
        finally
        {
            // the new state is recorded even if the handler throws
            state = newState;
        }
    }

    protected abstract void onStart();

    protected abstract void onResume();

    protected abstract void setPaused(boolean flag);

    /**
     * Finishes the activity through AppCtrl.instance when there is one; any exception is
     * swallowed.
     */
    public final void pauseAudio()
    {
        try
        {
            if(AppCtrl.instance != null)
                AppCtrl.instance.finishActivity();
        }
        catch(Exception _ex) { }
    }

    /** The MIDlet tells that it has paused itself; only the state is recorded. */
    public final void notifyPaused()
    {
        state = 2;
    }

    public final void onDestroy()
    {
    }

    public final String getManifestValue(String key) {
        if(properties == null)
        {
            properties = new Hashtable();
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(AppCtrl.openResource(new String(pathBytes))), 8192);
                do
                {
                    String str = reader.readLine();
                    if(str != null)
                    {
                        // The key ends at the first colon at index 1 or later, and the value
                        // starts two characters after it, so "Name: Foo" maps Name to Foo, while a
                        // line with nothing after ": " is skipped.
                        int index = str.indexOf(':');
                        if(index > 0 && str.length() > index + 2)
                            properties.put(str.substring(0, index), str.substring(index + 2, str.length()));
                    } else
                    {
                        reader.close();
                        break;
                    }
                } while(true);
            }
            catch(Exception _ex) { }
        }
        Object value = null;
        try {
            // Package info overrides the file for the version keys, midletNameKey, MIDlet-Vendor
            // and the active codec's text; a failed lookup leaves value null.
            PackageInfo pinfo = AppCtrl.activity.getPackageManager().getPackageInfo(AppCtrl.activity.getPackageName(), packageFlags);
            if(key.equals("MIDlet-Version") || key.equals("versionName"))
                value = pinfo.versionName;
            else if(key.equals("versionCode"))
                value = (new StringBuilder()).append("").append(pinfo.versionCode).toString();
            else if(GameScreen.midletNameKey.equals(key))
                value = (new StringBuilder()).append("").append(pinfo.packageName).toString();
            else if(key.equals("MIDlet-Vendor"))
                value = appName;
            else if(TextFont.activeCodec.getText().equals(key))
                value = (new Command(key, 4, 2)).formatLabel(pinfo, key);
        } catch (PackageManager.NameNotFoundException nnfexception) {
        } catch(Exception _ex) { }
        // Falls back to the file map only when nothing matched; a null key makes key.equals throw
        // inside the try, so null is returned without passing null to the Hashtable, which rejects
        // null keys.
        return (value == null && key != null) ? (String)properties.get(key) : (String) value;

    }

    /**
     * Asks the system to show the URL in a browsable app and waits 10 ms; failures are swallowed,
     * and false is returned in every case.
     */
    public final boolean openUrl(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setData(Uri.parse(url));
            AppCtrl.activity.startActivity(intent);
            SystemClock.sleep(10L);
        } catch(Exception _ex) { }

        return false;
    }

    public int mapKeyCode(int keyCode) {
        // Digit 2 maps to action 0, the initial value, so it skips the chain below.
        int action = 0;
        // J2ME key codes of the digits 2, 8, 4, 6 and 5
        if(keyCode != 50)
        {
            if(keyCode == 56)
                action = 1;
            else if(keyCode == 52)
                action = 2;
            else if(keyCode == 54)
                action = 3;
            else if(keyCode == 53)
                action = 4;
            else if(keyCode == 1048560)
                action = 7;
            else
            {
                action = 2013265919;
                try
                {
                    // The screen's mapping is translated so that 1, 6, 2, 5 and 8 give the same
                    // actions 0, 1, 2, 3 and 4 as the digit keys; any other result, or an
                    // exception, leaves 2013265919.
                    switch(((GameScreen) PlatformServices.getInstance(this).getCurrentScreen()).mapKey(keyCode)) {
                    case 1:
                        action = 0;
                        break;
                    case 2:
                        action = 2;
                        break;
                    case 5:
                        action = 3;
                        break;
                    case 6:
                        action = 1;
                        break;
                    case 8:
                        action = 4;
                        break;
                    default:
                        action = 2013265919;
                        break;
                    }
                }
                catch(Exception _ex) { }
            }
        }
        return action;
    }

}
