/*
 * Supplies FontPaths resource paths under the 480 directory. install stores a new instance in the
 * static instance field, so whichever of this and StandardFontPaths.install runs last decides the
 * paths the rest of the program reads.
 */
package com.jalrorel.game.engine.screen.highres;

import com.jalrorel.ui.screen.FontPaths;

public class HighResFontPaths extends FontPaths {
    public static void install() {
        instance = new HighResFontPaths();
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
    public String getHeadlineRedFontPath() {
        return "/yourcraft/480/fonts/YCHeadlineRed/1";
    }

    @Override
    public String getDroidSansFontPath() {
        return "/yourcraft/480/fonts/DroidSans/1";
    }

    @Override
    public String getHeadlineRedBoldFontPath() {
        return "/yourcraft/480/fonts/YCHeadlineRed_Bold/1";
    }
}
