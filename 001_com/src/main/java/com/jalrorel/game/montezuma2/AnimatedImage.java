/*
 * Presents one frame of a sprite animation as a GameImage, so code that draws or measures images
 * can use animation frames too. Every draw and size query goes to SpriteAnimations with the stored
 * animationId and frameIndex.
 */
package com.jalrorel.game.montezuma2;

public class AnimatedImage
  extends GameImage
{
  public int animationId;
  public int frameIndex;
  
  @Override
  public void drawScaled(AbstractGraphics g, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
  {
    // The source rectangle, transform and anchor are ignored; the whole stored frame is drawn at
    // x, y.
    SpriteAnimations.drawFrame(g, x, y, animationId, frameIndex);
  }
  
  public void drawFrame(AbstractGraphics g, int x, int y, int anchor, int frameIdx)
  {
    // Indices past the end wrap around: with 4 frames, index 6 becomes 6 % 4 = 2. A single-frame
    // animation always draws frame 0, and negative indices pass through unchanged.
    if (SpriteAnimations.getFrameCount(animationId) == 1) {
      frameIdx = 0;
    } else if (SpriteAnimations.getFrameCount(animationId) - 1 < frameIdx) {
      frameIdx %= SpriteAnimations.getFrameCount(animationId);
    }
    SpriteAnimations.drawFrame(g, x, y, animationId, frameIdx);
  }
  
  @Override
  public void draw(AbstractGraphics g, int x, int y, int anchor) {
    SpriteAnimations.drawFrame(g, x, y, animationId, frameIndex);
  }
  
  @Override
  public int getWidth() {
    return SpriteAnimations.getWidth(animationId, frameIndex);
  }
  
  @Override
  public int getHeight() {
    return SpriteAnimations.getHeight(animationId, frameIndex);
  }
  
  /**
   * Returns null, after logging the message, if building the instance throws.
   */
  public static AnimatedImage create(int animationId, int frameIdx)
  {
    AnimatedImage img = null;
    try
    {
      img = new AnimatedImage();
      img.animationId = animationId;
      img.frameIndex = frameIdx;
    }
    catch (Exception e)
    {
      GameThread.instance.log("GImage::loadFromAnimation: \"" + e.getMessage());
      img = null;
    }
    return img;
  }
}
