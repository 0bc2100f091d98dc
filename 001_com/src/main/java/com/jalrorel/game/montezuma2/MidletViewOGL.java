package com.jalrorel.game.montezuma2;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * The OpenGL view: a SurfaceView whose holder RenderThread draws into through EGL. It puts the
 * wrapper in its large-screen mode (AppCtrl.largeScreen), in which the game is drawn at
 * AppCtrl.screenWidth x screenHeight and GraphicsGL's projection takes AppCtrl's scale.
 */
public final class MidletViewOGL extends GameSurfaceView {
   /** The GL viewport: the surface's size in pixels. */
   public int canvasWidth;
   public int canvasHeight;
   /** The Graphics that every frame is painted through. */
   public final GraphicsGL glRenderer = new GraphicsGL();
   private final RenderThread frames = new RenderThread(this);
   private volatile Thread renderThread;

   public MidletViewOGL(Context context) {
      super(context);
      AppCtrl.largeScreen = true;
      this.canvasWidth = AppCtrl.displayWidth;
      this.canvasHeight = AppCtrl.displayHeight;
   }

   /**
    * Hands the canvas to the render thread and waits until it is painted. The thread clears each
    * request when its frame ends, and while the Activity is paused it drops them.
    */
   @Override
   public final void setScreen(GameScreen game) {
      if(this.running && game != null && !AppCtrl.paused) {
         synchronized(this.frames.lock) {
            try {
               while(this.frames.renderer != null && this.renderThread.isAlive()) {
                  this.frames.lock.wait(100L);
               }

               synchronized(this.frames) {
                  this.frames.renderer = game;
                  this.frames.done = false;
                  this.frames.ready = true;
                  this.frames.notify();
               }

               // A thread whose GL setup failed has ended and paints nothing.
               while(!this.frames.done && this.renderThread.isAlive()) {
                  this.frames.lock.wait(100L);
               }
            } catch (InterruptedException e) {
            }
         }
      }
   }

   /** The render thread starts with the first surface; a later one makes it set GL up again. */
   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      if(this.renderThread == null) {
         this.renderThread = new Thread(this.frames, "GL");
         this.renderThread.start();
      } else {
         GraphicsGL.contextLost = true;
      }

      super.surfaceCreated(holder);
   }

   /** When the view leaves its window, the render thread ends and releases GL. */
   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      synchronized(this.frames) {
         this.frames.running = false;
         this.frames.notify();
      }
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      this.canvasWidth = width;
      this.canvasHeight = height;
   }
}
