/*
 * Ties a GameImage2 bitmap to a BitmapTexture listed in GraphicsGL.textureSources. Finalization
 * queues that texture for deletion and recycles the bitmap. Width and height report 0 until upload
 * has run.
 */
package com.jalrorel.game.montezuma2;

/**
 * An image whose bitmap is uploaded as a GL texture. Width and height report the uploaded bitmap's
 * size; textureWidth and textureHeight the power-of-two texture it is padded into.
 */
class GlTextureImage
  extends GameImage2
{
  protected int imageWidth = 0;
  protected int imageHeight = 0;
  protected int textureWidth = 0;
  protected int textureHeight = 0;
  protected BitmapTexture glTexture = null;
  /**
   * Changed only in debug mode, counting constructions minus finalizations for the log line.
   */
  private static int liveCount = 0;
  
  protected GlTextureImage()
  {
    if (GameConfig.debugMode)
    {
      liveCount += 1;
      Utils.logMessage("[GL] new ImageOGL() (total: " + liveCount + ")", false);
    }
  }
  
  @Override
  protected final void upload()
  {
    // The parent upload runs first, because the texture and the sizes are then taken from bitmap.
    super.upload();
    glTexture = new BitmapTexture(0, bitmap);
    imageWidth = bitmap.getWidth();
    imageHeight = bitmap.getHeight();
    // Locked because finalize, which runs on the finalizer thread, also changes this list.
    synchronized (GraphicsGL.textureSources)
    {
      GraphicsGL.textureSources.addElement(glTexture);
    }
  }
  
  @Override
  protected void finalize()
  {
    if (GameConfig.debugMode)
    {
      liveCount -= 1;
      Utils.logMessage("[GL] ImageOGL.finalize() (total: " + liveCount + ") oglTextureID=" + (glTexture == null ? "null" : String.valueOf(glTexture.textureId)) + " name=" + name, false);
    }
    // Deletion is only queued through GraphicsGL, and removal from the list happens under the same
    // lock as upload.
    if (glTexture != null) {
      synchronized (GraphicsGL.textureSources)
      {
        GraphicsGL.queueDeleteTexture(glTexture);
        GraphicsGL.textureSources.removeElement(glTexture);
      }
    }
    if (bitmap != null) {
      try
      {
        // Recycle errors are ignored; the field is cleared so the bitmap is not used again.
        bitmap.recycle();
        bitmap = null;
      }
      catch (Exception ex) {}
    }
  }
  
  @Override
  public String toString()
  {
    return glTexture == null ? "null" : "'" + name + "': texID=" + glTexture.textureId + " bitmap=" + glTexture.bitmap;
  }
  
  @Override
  public int getHeight()
  {
    return imageHeight;
  }
  
  @Override
  public int getWidth()
  {
    return imageWidth;
  }
}
