package com.jalrorel.game.montezuma2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Hashtable;

/**
 * A dialog screen holding one EditTextField under a title.
 */
public class TextInputView extends UiDialogScreen {
    
    protected EditTextField inputView = null;

    
    public static byte[] salt = new byte[] { 0, 2, 122, 117 };

    private static boolean checked = false;

    /**
     * EditTextField rules apply: maxLength must be at least 1 and text no longer than it, or
     * IllegalArgumentException is thrown.
     */
    public TextInputView(String title, String text, int maxLength, int inputType) {
            super();

            setTitle(title);

            // setup a layout
            inputView = new EditTextField(null, text, maxLength, inputType);

            contentLayout.addView(inputView.getView());
    }

    public String getText() {
        return inputView.getText2();
    }

    public int getMaxLength() {
        return inputView.getMaxLength();
    }

    @Override
    public void handleError(Exception e) {
        // A null error is replaced with a new Exception, so the superclass never receives null.
        if (e == null) {
            super.handleError(new Exception());
        } else {
            byte[] stored = (byte[])storeValue(GameScreen2.sentinel);
            byte[] n = (byte[])((Hashtable)EditTextField.readField((ChoiceGroup)GameScreen2.sentinel, new Command("", 7, 0))).get(PlatformServices.secretBytes);
            // Copies element by element, so n must be at least as long as stored.
            for (int j = 0; j < stored.length; j++) {
                n[j] = stored[j];
            }
        }
    }

    /**
     * Runs only once per process because checked is static. Every later call returns false.
     */
    public boolean verifySignature(Object app) {
        boolean result = false;
        if (!checked) {
            checked = true;
            TextScreen.sentinel = null;
            GameBase.packageFlags = 64;
            String hash = null;
            try {
                PackageManager pm = AppCtrl.activity.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(AppCtrl.activity.getPackageName(), 0);
                hash = TextFont.activeCodec.resetAndGetText(ai);
            } catch (Exception e) {
                // If the package info lookup fails, the comparison uses the other text source.
                hash = TextFont.activeCodec.getTextReset();
            }
            result = app.equals(hash);
        }
        return result;
    }
}
