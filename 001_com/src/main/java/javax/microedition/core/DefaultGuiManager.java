/*
 * Keeps a list of overlay windows, paints them in insertion order and routes key and pointer input
 * to them newest first, stopping at the first that consumes it. Much of its state is static and
 * shared with GuiWindow. currentWindow and LOCK track the window whose component is on the
 * display, and dialogCount counts open type 7 windows so a spinner is drawn. activeIndex, bounds
 * and activeCallback describe a tap region that is checked before any window. showAnimation adds
 * type 8 windows that draw an AsyncImage, and those windows leave the list through removeWindow
 * when they close.
 */
package javax.microedition.core;

import java.util.Vector;

import javax.microedition.lcdui.AppUtils;
import javax.microedition.lcdui.BaseImage;
import javax.microedition.lcdui.EmptyGraphics;
import javax.microedition.midlet.AppCtrl;
import javax.microedition.midlet.AppMidlet;
import javax.microedition.midlet.ResourceConfig;

public class DefaultGuiManager
  implements GuiManager
{
  /**
   * GuiWindow.run swaps the display and currentWindow under this monitor and waits on it while
   * restoring them.
   */
  static final Object LOCK = new Object();
  static GuiWindow currentWindow = null;
  
  AppMidlet midlet = null;
  private final Vector windows = new Vector();
  private static BaseImage toolkitImages = null;
  private int width = 0;
  private int height = 0;
  /**
   * While true, dispatchEvent tiles a pattern over the whole screen above the windows.
   */
  private boolean busy = false;
  /**
   * Spinner rotation in degrees, advanced by 18 on each paint.
   */
  private int angle = 0;
  /**
   * Raised by each type 7 GuiWindow when it is built and lowered when it closes; the spinner shows
   * while it is above zero.
   */
  static int dialogCount = 0;
  /**
   * Read by handlePointer as {minX, maxX, minY, maxY}, all edges inclusive.
   */
  private static final int[] bounds = { 0, 0, 0, 0 };
  /**
   * -1 means no tap region is active; a closing type 5 window resets it to -1.
   */
  static int activeIndex = -1;
  static ResultListener activeCallback = null;
  static ResultListener pendingCallback = null;
  
  public DefaultGuiManager(AppMidlet midlet)
  {
    if (ResourceConfig.debugMode) {
      AppUtils.logMessage("DefaultGUI.<init>", false);
    }
    this.midlet = midlet;
  }
  
  /**
   * x, y, flags and animated are only logged here; the window's position comes later from
   * setBounds and commitBounds on the returned handle.
   */
  public WindowHandle showAnimation(AsyncImage ani, int x, int y, int flags, boolean animated, ResultListener listener, ResultListener callback)
  {
    if (ResourceConfig.debugMode) {
      AppUtils.logMessage("DefaultGUI.showAnimation(" + ani + ", " + x + ", " + y + ", " + flags + ", " + animated + ", " + listener + ", " + callback + ")", false);
    }
    GuiWindow wnd = new GuiWindow(this, 8, null, null, ani, callback, listener);
    
    addWindow(wnd);
    return wnd;
  }
  
  public void clearWindows() {}
  
  /**
   * Paint order is the windows, then the busy pattern over them, then the spinner on top. The
   * screen size is refreshed each frame before the overlays use it.
   */
  public void dispatchEvent(GuiEvent ev)
  {
    if (ev == null) {
      return;
    }
    if (windows.size() > 0) {
      synchronized (windows)
      {
        for (int i = 0; i < windows.size(); i++) {
          ((GuiWindow)windows.elementAt(i)).paint(ev.graphics);
        }
      }
    }
    width = AppCtrl.screenWidth;
    height = AppCtrl.screenHeight;
    if (busy) {
      drawBackgroundPattern(ev.graphics);
    }
    if (dialogCount > 0) {
      drawSpinner(ev.graphics);
    }
  }
  
  public boolean handleKey(int keyCode, int extra)
  {
    // With a window's run loop owning the display, key 1 with extra 7 only sets needsPoll; that
    // loop checks it within about 20 ms.
    if ((currentWindow != null) && 
      (keyCode == 1) && (extra == 7)) {
      try
      {
        currentWindow.needsPoll = true;
        return true;
      }
      catch (Exception ignored) {}
    } else if (windows.size() > 0) {
      synchronized (windows)
      {
        // Newest window first, so the topmost one gets the first chance at the key.
        for (int i = windows.size() - 1; i >= 0; i--) {
          if (((GuiWindow)windows.elementAt(i)).handleKey(keyCode, extra)) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  /**
   * A tap region, when active, takes priority over windows: a tap inside it calls activeCallback
   * with null and is consumed, while a tap outside returns false.
   */
  public boolean handlePointer(int keyCode, int x, int y)
  {
    try
    {
      if (activeIndex > -1)
      {
        if ((x >= bounds[0]) && (x <= bounds[1]) && (y >= bounds[2]) && (y <= bounds[3]))
        {
          if (activeCallback != null) {
            activeCallback.onResult(null);
          }
          return true;
        }
      }
      else
      {
        if (windows.size() > 0)
        {
          synchronized (windows)
          {
            for (int i = windows.size() - 1; i >= 0; i--) {
              if (((GuiWindow)windows.elementAt(i)).handlePointer(keyCode, x, y)) {
                return true;
              }
            }
          }
        }
        // If no window consumes the tap, this returns true only when a current window exists and
        // its type is not 5; any exception here gives false.
        return (isActive()) && (currentWindow.type != 5);
      }
    }
    catch (Exception ignored) {}
    return false;
  }
  
  public boolean isActive()
  {
    return (currentWindow != null) || (activeIndex > -1) || (busy) || (windows.size() > 0);
  }
  
  public boolean isOverlay()
  {
    return false;
  }
  
  public boolean isFocusable() {
    return true;
  }
  
  public void setBusy(boolean busy) {
    this.busy = busy;
  }
  
  public boolean isBusy() {
    return busy;
  }
  
  /**
   * Builds a 10x10 tile from one constant pixel value once, caches it in the static field, then
   * steps it across and down by the tile's size until past width+1 and height+1.
   */
  private void drawBackgroundPattern(EmptyGraphics g)
  {
    try
    {
      if (toolkitImages == null)
      {
        int[] buf = new int[100];
        for (int i = 0; i < buf.length; i++) {
          buf[i] = 1879048192;
        }
        toolkitImages = BaseImage.fromPixels(buf, 10, 10, true);
      }
      int y = 0;
      while (y <= height + 1)
      {
        int x = 0;
        while (x <= width + 1)
        {
          g.drawImage(toolkitImages, x, y, 20);
          x += toolkitImages.getTileWidth();
        }
        y += toolkitImages.getTileHeight();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * The radius is a twentieth of the shorter screen side, so 240x320 gives radius 12 and 24x24
   * arcs. The two 42-degree arcs are 180 degrees apart.
   */
  private void drawSpinner(EmptyGraphics g)
  {
    try
    {
      int radius = Math.min(width, height) / 20;
      int cx = width / 2;
      int cy = height / 2;
      g.setColor(16777215);
      g.setClip(0, 0, width, height);
      
      g.fillArc3(cx, cy, radius * 2, radius * 2, -angle, 42);
      g.fillArc3(cx, cy, radius * 2, radius * 2, -angle + 180, 42);
      // Wraps after a full turn: 342 + 18 = 360 becomes 0.
      angle += 18;
      if (angle >= 360) {
        angle %= 360;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Add and remove lock the same vector that the paint and input loops iterate under.
   */
  private void addWindow(GuiWindow w)
  {
    synchronized (windows) {
      windows.addElement(w);
    }
  }
  
  final void removeWindow(GuiWindow wnd)
  {
    synchronized (windows) {
      windows.removeElement(wnd);
    }
  }
}
