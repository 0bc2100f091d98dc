/*
 * Config variant that installs itself as the shared Config instance through init() and returns the
 * five font resource paths under /yourcraft/fonts.
 */
package com.jalrorel.game.montezuma2;

public class StandardFonts extends Config {
    public static void init() {
        instance = new StandardFonts();
    }

    @Override
    public String getLogoCounterFontPath() {
        return "/yourcraft/fonts/YCLogoCounter/1";
    }

    @Override
    public String getMainFontPath() {
        return "/yourcraft/fonts/YCMain/1";
    }

    @Override
    public String getHeadlineFontPath() {
        return "/yourcraft/fonts/YCHeadlineRed/1";
    }

    @Override
    public String getDroidSansFontPath() {
        return "/yourcraft/fonts/DroidSans/1";
    }

    @Override
    public String getHeadlineBoldFontPath() {
        return "/yourcraft/fonts/YCHeadlineRed_Bold/1";
    }
}
