package com.jalrorel.game.montezuma2;

/**
 * Font paths of the news panel for the screen size chosen at start (StandardFonts or HighResFonts
 * installs itself as the instance), and the row colours of the news list.
 */
public abstract class Config {
    protected static Config instance = null;

    public static Config getInstance() {
        return instance;
    }

    public abstract String getLogoCounterFontPath();

    public abstract String getMainFontPath();

    public abstract String getHeadlineFontPath();

    public abstract String getDroidSansFontPath();

    public abstract String getHeadlineBoldFontPath();

    /** Background of a read news row, the white of the list. */
    public int getReadColor() {
        return 0xffffffff;
    }

    /** Background of an unread news row. */
    public int getUnreadColor() {
        return 0xffe8e8e8;
    }
}
