package com.jalrorel.game.montezuma2;

/**
 * Position, velocity and acceleration are combined through mulFixed, so all three use its
 * 16.16 fixed-point scale.
 */
public final class Particle {
   private int posX;
   private int posY;
   private int velX;
   private int velY;
   private int accelX;
   private int accelY;
   private int angle;
   private int startFrame;
   private int frameCount;
   private int frameIndex;
   private int frameLength;
   private int frameTimer;
   private int elapsed;

   public final int getX() {
      return this.posX;
   }

   /**
    * Position advances by the velocity from before this call, and acceleration is applied after.
    * count is in the same units as frameLength.
    */
   public final void update(int count) {
      this.posX += MathUtil.mulFixed(this.velX, count);
      this.posY += MathUtil.mulFixed(this.velY, count);
      this.velX += MathUtil.mulFixed(this.accelX, count);
      this.velY += MathUtil.mulFixed(this.accelY, count);
      this.angle -= MathUtil.mulFixed(0, count);
      this.frameTimer += count;
      // The frame advances at most once per call, and leftover time carries over. Example:
      // frameLength 100, count 250 leaves frameTimer at 150.
      if(this.frameTimer >= this.frameLength) {
         this.frameTimer -= this.frameLength;
         ++this.frameIndex;
         if(this.frameIndex >= this.frameCount) {
            this.frameIndex = 0;
         }
      }

      this.elapsed += count;
   }

   public final void init(int posX, int posY, int velX, int velY, int accelX, int accelY, int startFrame, int frameCount, int frameLength) {
      this.posX = posX;
      this.posY = posY;
      this.velX = velX;
      this.velY = velY;
      this.accelX = accelX;
      this.accelY = accelY;
      this.startFrame = startFrame;
      this.frameCount = frameCount;
      this.frameIndex = 0;
      this.frameLength = frameLength;
   }

   public final int getY() {
      return this.posY;
   }

   public final int getVelocityX() {
      return this.velX;
   }

   /**
    * Frame number to draw, counted from startFrame.
    */
   public final int getFrame() {
      return this.startFrame + this.frameIndex;
   }
}
