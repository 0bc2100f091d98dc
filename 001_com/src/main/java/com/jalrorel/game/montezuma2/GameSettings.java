package com.jalrorel.game.montezuma2;

/**
 * Tuning values: layoutValue is set by LayoutConfig.configureForScreen for 480-799 px wide
 * screens, valueA and valueB by GameSession.loadGameConfig when USKOR is 1.
 */
public class GameSettings {
    public static int layoutValue;
    public static int valueA;
    public static int valueB;
}
