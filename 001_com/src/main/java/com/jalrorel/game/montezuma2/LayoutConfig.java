/*
 * Holds screen-dependent layout values as mutable statics, plus fixed lookup tables.
 * configureForScreen overwrites the layout values from the GameCanvas screen size, and
 * setTable/getTableValue keep a private copy of an int array for indexed reads. Every reader
 * shares these fields, so anything read before configureForScreen runs sees the defaults declared
 * here.
 */
package com.jalrorel.game.montezuma2;

public class LayoutConfig {
   private static int[] table;
   public static boolean enabled = false;
   public static int margin = 6;
   public static int scale = 1;
   public static int[] iconIds = {156, 155};
   public static int lineHeight = 19;
   public static int[] buttonIds = {137, 138};
   public static int[] iconOffsets = {2, 8};
   public static int buttonSize = 56;
   public static int bottomMargin = 16;
   public static int offsetY = 0;
   public static int gap = 8;
   /**
    * scoreTable, tileRows and animFrames each have 17 rows; in tileRows and animFrames only row 2
    * differs from the rest.
    */
   public static int[] scoreTable = {0,
      0,
      350,
      500,
      500,
      700,
      550,
      900,
      550,
      800,
      800,
      1200,
      1400,
      1400,
      1400,
      1400,
      1400};
   public static int[][] tileRows = {{4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 15, 9, 16, 10, 17, 11, 18, 12, 13, 19, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14},
      {4, 9, 10, 11, 12, 13, 14}};
   public static int[][] animFrames = {{15, 16, 17},
      {15, 16, 17},
      {20, 21, 22},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17},
      {15, 16, 17}};
   /**
    * One full sine wave in 20 steps scaled to 1024: index 5 is the peak, 10 crosses zero and 15 is
    * the trough, so index i stands for i * 18 degrees.
    */
   public static final int[] sineTable = {0,
      316,
      601,
      828,
      973,
      1024,
      973,
      828,
      601,
      316,
      0,
      -317,
      -602,
      -829,
      -974,
      -1024,
      -974,
      -829,
      -602,
      -317};

   /**
    * Copies element by element so later changes to source do not reach the stored table.
    * getTableValue throws until setTable has run once, since table starts null.
    */
   public static void setTable(int[] source) {
      int len = source.length;
      table = new int[len];

      for(int i = 0; i < len; ++i) {
         table[i] = source[i];
      }

   }

   public static final int getTableValue(int index) {
      return table[index];
   }

   /**
    * Branches are tested in order and the first match wins; a screen matching none, e.g. 1024x768
    * or 320 wide, keeps the values already set. Fields a branch does not assign, such as offsetY
    * outside the 540-high case or gap outside the first case, also keep their earlier values.
    */
   public static void configureForScreen() {
      enabled = AppCtrl.largeScreen;
      if(GameCanvas.screenWidth >= 480 && GameCanvas.screenWidth < 800) {
         gap = 5;
         GameSettings.layoutValue = 100;
         margin = 10;
         iconIds[0] = 152;
         iconIds[1] = 151;
         lineHeight = 19;
         buttonIds[0] = 137;
         buttonIds[1] = 138;
         iconOffsets[0] = 2;
         iconOffsets[1] = 10;
         buttonSize = 58;
         bottomMargin = 17;
      } else if(GameCanvas.screenWidth >= 800 && GameCanvas.screenWidth < 900) {
         margin = 11;
         scale = 3;
         iconIds[0] = 137;
         iconIds[1] = 151;
         lineHeight = 18;
         buttonIds[0] = 152;
         buttonIds[1] = 138;
         iconOffsets[0] = 5;
         iconOffsets[1] = 14;
         buttonSize = 76;
         bottomMargin = 22;
      } else if (GameCanvas.screenHeight == 540 && GameCanvas.screenWidth >= 880 && GameCanvas.screenWidth <= 960) {
         // 540 pixels high, up to 960 wide
         margin = 14;
         scale = 3;
         iconIds[0] = 137;
         iconIds[1] = 151;
         lineHeight = 18;
         buttonIds[0] = 152;
         buttonIds[1] = 138;
         iconOffsets[0] = 5;
         iconOffsets[1] = 14;
         buttonSize = 76;
         bottomMargin = 22;
         offsetY = -9;
      } else if (GameCanvas.screenWidth == 1024 && GameCanvas.screenHeight > 500 && GameCanvas.screenHeight <= 600) {
         // 1024 wide, 501 to 600 high
         margin = 12;
         scale = 3;
         iconIds[0] = 147;
         iconIds[1] = 146;
         lineHeight = 18;
         buttonIds[0] = 138;
         buttonIds[1] = 137;
         iconOffsets[0] = 5;
         iconOffsets[1] = 13;
         buttonSize = 76;
         bottomMargin = 22;
      } else if (GameCanvas.screenWidth >= 1100) {
         // Large screens
         margin = 16;
         scale = 3;
         iconIds[0] = 147;
         iconIds[1] = 146;
         lineHeight = 18;
         buttonIds[0] = 138;
         buttonIds[1] = 137;
         iconOffsets[0] = 6;
         iconOffsets[1] = 20;
         buttonSize = 76;
         bottomMargin = 22;
      }

   }
}
