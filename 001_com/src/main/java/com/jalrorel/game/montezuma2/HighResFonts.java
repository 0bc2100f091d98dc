/*
 * Config variant that installs itself as the shared Config instance through init() and returns the
 * same five font resource paths as StandardFonts, each under a /480 subfolder.
 */
package com.jalrorel.game.montezuma2;

public class HighResFonts extends Config {
    public static void init() {
        instance = new HighResFonts();
    }
    
    @Override
    public String getLogoCounterFontPath() {
        return "/yourcraft/480/fonts/YCLogoCounter/1";
    }

    @Override
    public String getMainFontPath() {
        return "/yourcraft/480/fonts/YCMain/1";
    }

    @Override
    public String getHeadlineFontPath() {
        return "/yourcraft/480/fonts/YCHeadlineRed/1";
    }

    @Override
    public String getDroidSansFontPath() {
        return "/yourcraft/480/fonts/DroidSans/1";
    }

    @Override
    public String getHeadlineBoldFontPath() {
        return "/yourcraft/480/fonts/YCHeadlineRed_Bold/1";
    }
}
