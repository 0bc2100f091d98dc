/*
 * Turns raw touch events into a per-frame press/drag/release phase and a decaying scroll offset.
 * onTouch runs per event and stores the latest position and a pending state: 0 release, 1 press, 2
 * drag, -1 idle, -2 press already taken. update runs once per frame, turning that pending state
 * into phase and velocity, then applyInertia turns the phase into offsetX/offsetY. All state is
 * static and shared, so update must run every frame for presses and releases to be seen.
 */
package com.jalrorel.game.montezuma2;

public class TouchInput {
   public static boolean scrollEnabled = true;
   public static boolean snapEnabled = true;
   public static boolean holdEnabled = false;
   public static int moveThreshold = 10;
   public static int swipeLength = 40;
   private static int touchX = 0;
   private static int touchY = 0;
   private static int touchState = -1;
   public static int phase = -1;
   public static int prevState;
   private static int deltaX = 0;
   private static int deltaY = 0;
   private static int prevDeltaX;
   private static int prevDeltaY;
   public static int lastX;
   public static int lastY;
   public static int prevX;
   public static int prevY;
   public static int velocityX = 0;
   public static int velocityY = 0;
   public static long lastTouchTime = 0L;
   public static int pressX;
   public static int pressY;
   private static long now;
   private static long pressStartTime;
   public static boolean swipePending;
   private static int holdCounter = -1;
   private static boolean dragged = false;
   public static int offsetX;
   public static int offsetY;

   /**
    * While a press is pending or was just taken (states 1 or -2) and snapEnabled is set, drag
    * events that move less than moveThreshold on both axes are dropped, so jitter does not turn a
    * tap into a drag. A drag arriving while a press or release is still pending is stored as a
    * press, and a press arriving during a pending drag keeps the drag.
    */
   public static final void onTouch(int tx, int ty, int state) {
      switch (touchState) {
         case -2:
            if (!snapEnabled || state != 2) {
               touchState = state;
               touchX = tx;
               touchY = ty;
               return;
            }

            int dx = tx - touchX;
            int dy = ty - touchY;
            if (Math.abs(dx) < moveThreshold && Math.abs(dy) < moveThreshold) {
               return;
            }

            touchX = tx;
            touchY = ty;
            touchState = state;
            break;
         case -1:
            touchX = tx;
            touchY = ty;
            touchState = state;
            break;
         case 1:
            if (snapEnabled && state == 2) {
               dx = tx - touchX;
               dy = ty - touchY;
               if (Math.abs(dx) < moveThreshold && Math.abs(dy) < moveThreshold) {
                  return;
               }
            }
            // falls through
         case 0:
            touchX = tx;
            touchY = ty;
            if (state != 2) {
               touchState = state;
            } else {
               touchState = 1;
            }
            break;
         case 2:
            touchX = tx;
            touchY = ty;
            if (state != 1) {
               touchState = state;
            } else {
               touchState = 2;
            }
      }
   }

   public static final void update() {
      now = System.currentTimeMillis();
      updatePhase();
      if (scrollEnabled) {
         applyInertia();
      }
   }

   private static final void updatePhase() {
      if (holdEnabled && holdCounter != -1) {
         if (holdCounter > 0) {
            holdCounter = -1;
            swipePending = false;
         } else {
            ++holdCounter;
         }
      }

      if (phase != 0) {
         prevX = lastX;
         prevY = lastY;
         prevDeltaX = deltaX;
         prevDeltaY = deltaY;
         // Deltas are previous minus current position, so a move 5 pixels to the right gives
         // deltaX -5.
         deltaX = prevX - touchX;
         deltaY = prevY - touchY;
         lastX = touchX;
         lastY = touchY;
      } else {
         prevX = lastX = touchX;
         prevY = lastY = touchY;
      }

      if (touchState != -1 && touchState != -2) {
         prevState = phase;
         switch (touchState) {
            case 0:
               phase = 0;
               break;
            case 1:
               velocityY = 0;
               velocityX = 0;
               phase = 1;
               break;
            case 2:
               phase = 2;
               velocityX += deltaX;
               velocityY += deltaY;
               // Velocity keeps two thirds of (old value + delta), with integer truncation; two
               // deltas of 9 give 6, then 10.
               velocityX -= velocityX / 3;
               velocityY -= velocityY / 3;
         }

         // A release or a press is consumed once, and -2 makes onTouch apply the move threshold
         // against the press point. A drag stays pending, so phase stays 2 until another event
         // arrives.
         if (touchState == 0) {
            touchState = -1;
         }

         if (touchState == 1) {
            touchState = -2;
         }
      } else if (phase == 0) {
         prevState = phase;
      }
   }

   /**
    * Offsets shrink to 7/8 each frame (100, 87, 76, ...) and reach 0 through truncation. A press
    * records the press point and stops a glide once more than 70 ms have passed since
    * lastTouchTime. A drag zeroes the offsets. A release after a drag adds the velocity as a kick,
    * which is discarded when both axes are under 15.
    */
   private static final void applyInertia() {
      if (offsetX != 0) {
         offsetX = offsetX * 7 / 8;
      }

      if (offsetY != 0) {
         offsetY = offsetY * 7 / 8;
      }

      if (isPressed()) {
         dragged = false;
         pressX = lastX;
         pressY = lastY;
         // pressStartTime is taken on the first pressed frame after a release has reset it to -1.
         if (pressStartTime == -1L) {
            pressStartTime = now;
         }

         if (isMoving() && now - lastTouchTime > 70L) {
            offsetY = 0;
            offsetX = 0;
         }
      } else if (isDragged()) {
         dragged = true;
         offsetY = 0;
         offsetX = 0;
      } else if (isReleased()) {
         if (dragged) {
            offsetX += velocityX;
            offsetY += velocityY;
            if (Math.abs(offsetX) < 15 && Math.abs(offsetY) < 15) {
               offsetX = 0;
               offsetY = 0;
            }
         } else {
            offsetX = 0;
            offsetY = 0;
         }

         pressStartTime = -1L;
      }
   }

   public static final boolean isMoving() {
      return offsetX != 0 || offsetY != 0;
   }

   public static final boolean isPressed() {
      return phase == 1;
   }

   public static final boolean isDragged() {
      return phase == 2;
   }

   public static final boolean isReleased() {
      return phase == 0 && prevState != 0;
   }
}
