/*
 * Supplies the same five font paths as HighResFontPaths without the 480 directory level. install
 * replaces the static instance field, so the last install call made wins.
 */
package com.jalrorel.game.engine.screen.standard;

import com.jalrorel.ui.screen.FontPaths;

public class StandardFontPaths extends FontPaths {
    public static void install() {
        instance = new StandardFontPaths();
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
    public String getHeadlineRedFontPath() {
        return "/yourcraft/fonts/YCHeadlineRed/1";
    }

    @Override
    public String getDroidSansFontPath() {
        return "/yourcraft/fonts/DroidSans/1";
    }

    @Override
    public String getHeadlineRedBoldFontPath() {
        return "/yourcraft/fonts/YCHeadlineRed_Bold/1";
    }
}
