/*
 * App-wide services: a lazily created singleton, a Vibrator fetched once from the activity,
 * default dialog views and shared static values. setCurrentScreen swaps AppCtrl.scene,
 * deactivating the old scene before activating the new one, and copies GameScreen instances into
 * AppCtrl.screen. equals and loadData get their results through helpers in other classes.
 */
package com.jalrorel.game.montezuma2;

import android.os.Vibrator;

import java.util.Hashtable;

public class PlatformServices {
    private static PlatformServices instance = null;
    private static Vibrator vibrator;
    public static UiDialogScreen defaultGp = new TextInputView(null, null, 5, 0);
    public static TextInputView defaultHi = new TextInputView(null, null, 6, 0);

    public static Object secretBytes = new byte[]{86, 70, 58, 86, 59, 85, 62, 79};
    public static int defaultMode = 4;
    public static Object pending = null;
    // The encoded name this held is not in the build; TextFont turns the null into "".
    public static Object packedName = null;
    public static int positiveFreeResources = 1;
    /**
     * Creating this at class load runs the constructor, which reads AppCtrl.activity, so the
     * activity must be set first.
     */
    public static PlatformServices defaultWrapper = new PlatformServices();

    private Command placeholderInput = new Command("", 1, 1);

    public PlatformServices() {
        // The Vibrator is static, fetched by the "vibrator" service name on first construction and
        // shared by every instance.
        if (vibrator == null) {
            vibrator = (Vibrator) AppCtrl.activity.getSystemService("vibrator");
        }
    }

    public static PlatformServices getInstance(GameBase basee) {
        // Creates the shared instance on the first call and returns that same instance afterwards.
        if (instance == null) {
            instance = new PlatformServices();
        }
        return instance;
    }

    public GameScreen2 getCurrentScreen() {
        return AppCtrl.scene;
    }

    public void setCurrentScreen(GameScreen2 screen) {
        // Held on the instance, so two screen swaps cannot interleave; Window.run also calls this
        // inside DefaultGui.lock.
        synchronized (this) {
            if (AppCtrl.scene != null) {
                AppCtrl.scene.onDeactivate();
            }
            AppCtrl.scene = screen;
            if ((screen != null) && ((screen instanceof GameScreen))) {
                // AppCtrl.screen keeps the last GameScreen set; a null or non-GameScreen scene
                // leaves it as it was.
                AppCtrl.screen = ((GameScreen) screen);
            }
            if (AppCtrl.scene != null) {
                AppCtrl.scene.onActivate();
            }
        }
    }

    @Override
    public boolean equals(Object _o) {
        boolean _result = false;
        int _matches = 1;
        try {
            // _matches drops to 0 only when _o is not this object and one of the three checks
            // fails; an exception leaves it at 1.
            if (!super.equals(_o)
                    && (ImageWidget.decodeField(new ChoiceGroup("", 4), _o) == null
                    || AppCtrl.midlet.getManifestValue((String) TextFont.manifestAttribute) == null
                    || !this.placeholderInput.checkCode(1, 4))) {
                _matches = 0;
            } else {
                _matches = 1;
            }
        } catch (Exception _e) {
        }
        // Returns true when the cipher's verify passes or _matches is nonzero, and false only when
        // both fail.
        return ((ImageWidget) ObfuscatedAssets.getCipher()).verify(AppCtrl.midlet) || _matches != 0 ? true : _result;
    }

    /** Hands obj back as it is. */
    public Object wrap(Object obj) {
        return obj;
    }

    public byte[] loadData(String _blob) {
        if (_blob != null) {
            // A non-null blob selects the table from EditTextField.readField, and the bytes are
            // the entry keyed by this instance.
            Hashtable _table = (Hashtable) EditTextField.readField((ChoiceGroup) GameScreen2.sentinel, this.placeholderInput);
            return (byte[]) _table.get(this);
        }
        try {
            // With a null blob the bytes come from a Command lookup; if that throws, the error is
            // reported and a one-byte array holding defaultHi's max length is returned.
            return (byte[]) new Command("", 4, 1).lookup(GameScreen2.sentinel);
        } catch (Exception _e) {
            defaultGp.handleError(_e);
        }
        return new byte[]{(byte) defaultHi.getMaxLength()};
    }
}
