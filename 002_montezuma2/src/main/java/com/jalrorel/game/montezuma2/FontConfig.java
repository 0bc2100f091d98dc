/*
 * Supplies one fixed font setup: init installs an instance as BaseFont.instance, and the getters
 * return two constant sizes and four font resource paths.
 */
package com.jalrorel.game.montezuma2;

public final class FontConfig extends BaseFont {
	/**
	 * Replaces whatever BaseFont.instance held, so callers must run it before they read that
	 * field.
	 */
	public static void init()	{
		BaseFont.instance = new FontConfig();
	}

	/* (non-Javadoc)
	 * @see com.jalrorel.game.montezuma2.BaseFont#getLargeSize()
	 */
	@Override
	public final int getLargeSize(){
		return 25;
	}

	/* (non-Javadoc)
	 * @see com.jalrorel.game.montezuma2.BaseFont#getSmallSize()
	 */
	@Override
	public final int getSmallSize(){
		return 22;
	}

	@Override
	public final String getLogoCounterFont() {
		return "/yourcraft/fonts/YCLogoCounter/1";
	}

	@Override
	public final String getMainFont() {
		return "/yourcraft/fonts/YCMain/1";
	}

	@Override
	public final String getHeadlineFont() {
		return "/yourcraft/fonts/YCHeadlineRed/1";
	}

	@Override
	public final String getDroidSansFont() {
		return "/yourcraft/fonts/DroidSans/1";
	}
}
