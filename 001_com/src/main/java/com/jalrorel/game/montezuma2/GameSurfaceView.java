/*
 * Base surface view that turns Android key and touch events into calls on the screen returned by
 * AppCtrl.getCurrentCanvas, and keeps the logical canvas size in step with the view. Touch
 * positions and the view size are divided by AppCtrl.scaleX and scaleY, so screens work in
 * unscaled game units. The running flag follows the surface: surfaceCreated sets it, and
 * surfaceDestroyed or stop clears it. Subclasses check the flag before drawing in setScreen. Size
 * and focus changes both end in refreshCanvas, which asks the current screen to show itself.
 */
package com.jalrorel.game.montezuma2;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
   public int width = 0;
   public int height = 0;
   public int offsetX = 0;
   public int offsetY = 0;
   /**
    * Last reported pointer position in game units. A move is passed on as a drag only when it
    * differs from this position, and a release resets it to 0,0.
    */
   private int touchX;
   private int touchY;
   private int pendingX = 0;
   private int pendingY = 0;
   // Android key code -> game key code
   private final int[][] keyMap = new int[][]{{7, 48}, {8, 49}, {9, 50}, {10, 51}, {11, 52}, {12, 53}, {13, 54}, {14, 55}, {15, 56}, {16, 57}, {17, 42}, {18, 35}, {19, 19}, {20, 20}, {21, 21}, {22, 22}, {23, 23}, {4, 1048560}, {82, 1048561}, {29, 1048562}, {30, 1048563}, {52, 1048564}, {53, 1048565}};
   private int mappedKey = 0;
   private int lastKeyCode = 0;
   private int keyCode = 0;
   private int keyAction = 0;
   private GameScreen keyTarget = null;
   private int mappedKeyCode = 0;
   private int touchAction = 0;
   private boolean touchConsumed = false;
   private GameScreen touchTarget = null;
   private int moveX = 0;
   private int moveY = 0;
   public boolean running = false;
   public SurfaceHolder holder;
   private static volatile int[][] tableCache = null;

   public GameSurfaceView(Context context) {
      super(context);
      new Paint();
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      this.holder = this.getHolder();
      this.holder.addCallback(this);
   }

   /**
    * Any exception from showing the current screen is swallowed, so a failing screen cannot break
    * the resize or focus callback that triggered the refresh.
    */
   private static void refreshCanvas() {
      try {
         GameScreen game = AppCtrl.getCurrentCanvas();
         if(game != null) {
            game.show();
         }
      } catch (Exception e) {
         ;
      }

   }

   public final void stop() {
      this.running = false;
   }

   /**
    * A negative width or height means use the view's current measured size, divided by the scale;
    * before the view is measured the size stays as it is.
    */
   public final void setCanvasSize(int width, int height) {
      // Example: with width -1, a view 480 pixels wide and scaleX 1.5, the canvas width becomes
      // 320. If the view width is still 0, the old width is kept.
      this.width = width > -1?width:(this.getWidth() > 0?(int)(this.getWidth() / AppCtrl.scaleX):this.width);
      this.height = height > -1?height:(this.getHeight() > 0?(int)(this.getHeight() / AppCtrl.scaleY):this.height);
      GameScreen game = AppCtrl.getCurrentCanvas();
      if(game != null) {
         // The canvas gets the new size before setSize runs, so the callback can read it from
         // its fields.
         game.width = this.width;
         game.height = this.height;
         game.setSize(this.width, this.height);
      }

      refreshCanvas();
   }

   public abstract void setScreen(GameScreen game);

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      this.keyCode = event.getKeyCode();
      // volume keys are left to the system
      if(this.keyCode == 24 || this.keyCode == 25) {
         return false;
      }

      // Auto-repeat events are consumed without reaching the screen, so holding a key yields one
      // press and one release.
      if(event.getRepeatCount() > 0) {
         return true;
      }

      this.keyAction = event.getAction();
      // Only down (0) and up (1) actions are handled. The current screen is fetched once and kept
      // in keyTarget for the call.
      if((this.keyAction == 0 || this.keyAction == 1) && (this.keyTarget = AppCtrl.getCurrentCanvas()) != null) {
         int code = this.keyCode;
         this.mappedKey = 0;

         // Linear search of keyMap. A key that is not in the table leaves mappedKey at 0, and the
         // event falls through to the default handling below.
         for(int i = 0; i < this.keyMap.length; ++i) {
            if(this.keyMap[i][0] == code) {
               this.mappedKey = this.keyMap[i][1];
               break;
            }
         }

         if((this.mappedKeyCode = this.mappedKey) != 0) {
            if(this.keyAction == 0) {
               this.keyTarget.onKeyPressed(this.mappedKeyCode);
            } else {
               this.keyTarget.onKeyReleased(this.mappedKeyCode);
            }

            SystemClock.sleep(10L);
            return true;
         }
      }

      SystemClock.sleep(20L);
      return super.dispatchKeyEvent(event);
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent event) {
      this.touchAction = event.getAction();
      this.touchTarget = AppCtrl.getCurrentCanvas();
      if(this.touchTarget != null) {
         this.touchConsumed = false;
         switch(this.touchAction) {
         case 0:
            // Dividing by the scale gives game units; for example, a tap at x 300 with scaleX 1.5
            // arrives as 200.
            this.touchX = (int)(event.getX() / AppCtrl.scaleX);
            this.touchY = (int)(event.getY() / AppCtrl.scaleY);
            this.touchTarget.onPointerPressed(this.touchX, this.touchY);
            this.touchConsumed = true;
            break;
         case 1:
            this.touchX = 0;
            this.touchY = 0;
            this.touchTarget.onPointerReleased((int)(event.getX() / AppCtrl.scaleX), (int)(event.getY() / AppCtrl.scaleY));
            this.touchConsumed = true;
            break;
         case 2:
            this.moveX = (int)(event.getX() / AppCtrl.scaleX);
            this.moveY = (int)(event.getY() / AppCtrl.scaleY);
            // A drag is reported only when the scaled position changed by at least one unit, so
            // moves within the same game pixel are dropped.
            if(Math.abs(this.moveX - this.touchX) > 0 || Math.abs(this.moveY - this.touchY) > 0) {
               this.touchX = this.moveX;
               this.touchY = this.moveY;
               this.touchTarget.onPointerDragged(this.touchX, this.touchY);
            }

            this.touchConsumed = true;
            SystemClock.sleep(10L);
         }

         // Other actions, such as cancel, leave touchConsumed false, so the event is reported as
         // unhandled.
         SystemClock.sleep(10L);
         return this.touchConsumed;
      } else {
         SystemClock.sleep(10L);
         return super.dispatchTouchEvent(event);
      }
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Passing -1 for both makes setCanvasSize derive the logical size from the new view size.
      this.setCanvasSize(-1, -1);
   }

   @Override
   public void onWindowFocusChanged(boolean hasWindowFocus) {
      super.onWindowFocusChanged(hasWindowFocus);
      GameScreen game = AppCtrl.getCurrentCanvas();
      if(game != null) {
         game.onVisibilityChanged(hasWindowFocus);
      }

      refreshCanvas();
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      this.running = false;
      this.running = true;
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      this.running = false;
   }
}
