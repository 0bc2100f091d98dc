/*
 * Holds static helpers for billing, resources, networking, screen fades and saving or restoring
 * the achievement view. initTranslations must run first, because it creates and registers the
 * SavedState that restoreSavedGame later reads. saveAwardState writes bundle keys that
 * restoreSavedGame reads back with the same names.
 */
package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;

public final class GameUtils {
    private static final byte[][] keyTables = {new byte[]{83, 85, 67, 75}, new byte[]{75, 67, 85, 83}, new byte[]{65, 68, 95}};
    /**
     * Seed passed with each keyTables entry to the StorageHelper calls in initTranslations.
     */
    private static int cipherSeed = 232;
    /**
     * Set by initTranslations and cleared after restoreSavedGame has used it, so a saved view is
     * restored at most once.
     */
    private static SavedState sessionState;

    public static final Billing createDialogs() {
        return BillingController.getInstance(new DialogCallback());
    }

    public static final InputStream openStream(String url) {
        return AppCtrl.openResource(url);
    }

    /**
     * Fades in over the first ten steps and out over the last ten, with nothing drawn in between.
     * For example, step 0 gives 255 and step 9 gives 30. With timeLimit 100, step 95 gives 130 and
     * step 100 gives 255.
     */
    public static void applyFade(int step, Canvas2 canvas) {
        if (step < 10) {
            canvas.fillColor((255 - step * 25), 0, 0, 0);
        } else {
            if (Game.timeLimit - step < 10) {
                canvas.fillColor((255 - (Game.timeLimit - step) * 25), 0, 0, 0);
            }
        }
    }

    // Stores the achievement view state so it can be reopened after a restart.
    static void saveAwardState(Bundle bundle) {
        // The three values are saved only when the achievement manager is active and an
        // achievement is shown. "need_restore" tells restoreSavedGame whether they exist.
        boolean restore = AchievementManager.isActive() && Display.isAchievementShown();
        bundle.putBoolean("need_restore", restore);
        if (restore) {
            bundle.putInt("award_nom", AchievementScreen.selectedAchievement);
            bundle.putInt("award_tab", Game.progress.currentTab);
            bundle.putInt("award_scrolly", Game.progress.scrollY);
        }
    }

    public static final HttpConnection2 openConnection(String url) throws IOException {
        return (HttpConnection2) ConnectionFactory.openWithMode(url, 3);
    }

    public static final String getOperatorName() {
        // TelephonyManager.getNetworkOperator returns the numeric MCC+MNC code, looked up through
        // the "phone" system service.
        return ((TelephonyManager) AppCtrl.context.getSystemService("phone")).getNetworkOperator();
    }

    public static void initTranslations() {
        // Registering the SavedState comes before loading, so it exists even if the steps below
        // throw.
        Application.registerSavedState(sessionState = new SavedState());
        try {
            Strings.loadProperties("translate", true);
            // License entry 4 comes from the loaded strings, the keyTables entries and cipherSeed.
            // Any exception is swallowed and leaves the entry unchanged.
            StorageHelper.putKey(Strings.strings, new String(keyTables[1]), cipherSeed);
            StorageHelper.putValue(Strings.strings, new String(keyTables[0]), cipherSeed);
            Strings.licenseKeys[4] = StorageHelper.getValue(Strings.strings, new String(keyTables[0]), cipherSeed);
        } catch (Exception e) {
        }
    }

    public static boolean restoreSavedGame() {
        // Returns false unless the registered state was actually restored and saveAwardState
        // marked it with "need_restore".
        if (sessionState != null && sessionState.restored) {
            Bundle state = sessionState.bundle;
            boolean restore = state.getBoolean("need_restore", false);
            if (!restore) {
                return false;
            } else {
                AchievementScreen.restoreAchievement = state.getInt("award_nom");
                AchievementScreen.restoreFilterMode = state.getInt("award_tab");
                AchievementScreen.restoreScrollOffset = state.getInt("award_scrolly");
                AchievementManager.select(AchievementScreen.restoreAchievement);
                String text = Strings.get("snTextAch");
                int pos = text.indexOf("%");
                String placeholder;
                if (pos != -1) {
                    placeholder = "%";
                    // Replaces the first '%' in snTextAch with the achievement title key
                    // T(2n+125). For example, achievement 3 reads "T131".
                    text = text.substring(0, pos) + Strings.get("T" + ((AchievementScreen.restoreAchievement << 1) + 125)) + text.substring(pos + placeholder.length());
                }

                AchievementManager.showMessage(KeyMapper.instance, text);
                // If the manager is active, it resets game flags, starts menu 2 with music and
                // switches to the progress screen. Both branches clear the saved state.
                if (AchievementManager.isActive()) {
                    int[] licenseKeys = Strings.licenseKeys;
                    new String(CipherKey.keys[0]);
                    licenseKeys[4] = -101;
                    GameScreen2.gameOverFlag = false;
                    GameScreen2.soundEnabled = false;
                    Game.showMenu(2);
                    Game.initSound();
                    Game.playMusic(0);
                    GameScreen2.quitRequested = true;
                    AchievementScreen.restoreRequested = true;
                    Display.setScreen(Game.progress);
                    sessionState.clear();
                    return true;
                } else {
                    sessionState.clear();
                    return false;
                }
            }
        } else {
            return false;
        }
    }


}
