/*
 * Concrete GameSurfaceView that draws a GameScreen onto the holder's surface. Each setScreen call
 * locks the canvas, applies scale, clip and translation, and lets the screen paint through one
 * shared CanvasGraphics whose canvas field is repointed for each frame.
 */
package com.jalrorel.game.montezuma2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;

public final class GameView extends GameSurfaceView {
   private CanvasGraphics renderState = null;

   public GameView(Context context) {
      super(context);
      System.currentTimeMillis();
      this.holder.setType(1);
      this.renderState = new CanvasGraphics();
   }

   @Override
   public final void setScreen(GameScreen game) {
      // Drawing is skipped while the surface is not running, while AppCtrl is paused, or when no
      // screen is given.
      if(this.running && game != null && !AppCtrl.paused) {
         Canvas canvas = null;

         try {
            synchronized(this.holder) {
               canvas = this.holder.lockCanvas();
               if(canvas == null) {
                  // Returning here skips unlockCanvasAndPost, because the finally block unlocks
                  // only a non-null canvas.
                  return;
               }

               canvas.save(31);
               canvas.scale(AppCtrl.scaleX, AppCtrl.scaleY);
               canvas.clipRect(0.0F, 0.0F, (float)this.width, (float)this.height, Region.Op.REPLACE);
               canvas.translate((float)this.renderState.translateX, (float)this.renderState.translateY);
               this.renderState.canvas = canvas;
               game.paint(this.renderState);
               canvas.restore();
            }
         } finally {
            if(canvas != null) {
               this.holder.unlockCanvasAndPost(canvas);
            }

         }

      }
   }
}
