/*
 * One overlay window whose behavior depends on the integer type given to the constructor. Type 8
 * draws an AsyncImage at a position staged by setBounds and published by commitBounds, and reports
 * taps on the image to the action listener in image-relative coordinates. For windows with a
 * component, run on its own thread puts that component on the display, waits until close sets
 * closed, passes the result to onDone and restores the previous display content. Types 5 and 7
 * also change DefaultGuiManager's shared static state.
 */
package javax.microedition.core;

import javax.microedition.lcdui.AppUtils;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Component;
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.lcdui.EmptyGraphics;
import javax.microedition.midlet.ResourceConfig;

final class GuiWindow
  extends Thread
  implements WindowHandle, CommandListener
{
  final DefaultGuiManager host;
  private boolean started = false;
  /**
   * Volatile because close runs on another thread while run polls this flag in its loop.
   */
  private volatile boolean closed = false;
  /**
   * Set by DefaultGuiManager.handleKey; the run loop reads it, calls pollItems and clears it.
   */
  boolean needsPoll = false;
  /**
   * Value passed to onDone when run's loop ends; onCommand or pollItems set it.
   */
  private Object result = null;
  /**
   * Stays 0 when the constructor rejects its arguments, and such a window draws and handles
   * nothing.
   */
  int type = 0;
  private Component surface = null;
  
  private Command[] items = null;
  private Object data = null;
  private ResultListener onDone = null;
  private ResultListener onAction = null;
  /**
   * Live {x, y, anchor flags} used by paint and handlePointer; pendingBounds holds staged values,
   * and both are guarded by this array's monitor.
   */
  private final int[] bounds = new int[3];
  private final int[] pendingBounds = new int[3];
  
  public GuiWindow(DefaultGuiManager manager, int type2, Component component, Command[] cmds, Object state, ResultListener callbacks, ResultListener actionListener)
  {
    host = manager;
    if (ResourceConfig.debugMode) {
      AppUtils.logMessage("Window(" + type2 + ", " + component + ", " + cmds + ", " + state + ", " + callbacks + ")", false);
    }
    // Types 5, 7 and 8 may have no component; every other type needs one, and a missing midlet
    // rejects any type.
    if ((manager.midlet == null) || ((type2 != 5) && (type2 != 7) && (type2 != 8) && (component == null)))
    {
      if (ResourceConfig.debugMode) {
        AppUtils.logMessage("Window(" + manager.midlet + ", " + type2 + ", " + component + ", " + callbacks + ") create error!", true);
      }
    } else {
      type = type2;
      surface = component;
      if (component != null) {
        component.setListener(this);
      }
      items = cmds;
      data = state;
      onDone = callbacks;
      onAction = actionListener;
    }
    if (type == 7) {
      DefaultGuiManager.dialogCount += 1;
    }
  }
  
  /**
   * The hit test treats bounds[0] and bounds[1] as the image's top-left and ignores the anchor
   * flags; edges are inclusive. Bounds (10, 20), a 50x30 image and a tap at (35, 40) send {25,
   * 20}. It returns false so windows below still get the tap.
   */
  public boolean handlePointer(int keyCode, int x, int y)
  {
    switch (type)
    {
    case 8: 
      AsyncImage ani = (AsyncImage)data;
      if ((onAction != null) && (ani != null) && (ani.isReady()) && (ani.getImage() != null)) {
        synchronized (bounds)
        {
          if ((x >= bounds[0]) && (y >= bounds[1]) && (x <= bounds[0] + ani.getWidth()) && (y <= bounds[1] + ani.getHeight()))
          {
            onAction.onResult(new int[] { x - 
              bounds[0], y - 
              bounds[1] });
          }
        }
      }
      break;
    }
    return false;
  }
  
  /**
   * Windows never consume keys, so DefaultGuiManager.handleKey falls through every window.
   */
  public boolean handleKey(int keyCode, int extra)
  {
    return false;
  }
  
  /**
   * Only type 8 draws, and only once its image has loaded.
   */
  public void paint(EmptyGraphics g)
  {
    switch (type)
    {
    case 8: 
      try
      {
        AsyncImage ani = (AsyncImage)data;
        if ((ani != null) && (ani.isReady()) && (ani.getImage() != null)) {
          synchronized (bounds)
          {
            g.drawImage(ani.getImage(), bounds[0], bounds[1], bounds[2]);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public void onCommand(Command cmd, Component component)
  {
    try
    {
      switch (type)
      {
      // Type 1 reports the pressed command's priority minus one: priority 3 gives 2.
      case 1: 
        result = new Integer(cmd.getPriority() - 1);
        close();
        break;
      // Command type 3 closes without a result; otherwise it reports the single selected index, or
      // one flag per entry when no single index is selected.
      case 2: 
        if (cmd.getCommandType() != 3)
        {
          ChoiceGroup list = (ChoiceGroup)data;
          if (list != null)
          {
            int index = list.getSelectedIndex();
            if (index > -1)
            {
              result = new Integer(index);
            }
            else
            {
              boolean[] arr = new boolean[list.getCount()];
              list.fillSelectedFlags(arr);
              result = arr;
            }
          }
        }
        close();
        break;
      case 3: 
        close();
        break;
      case 6: 
        result = data;
        close();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Setting closed ends run's loop. Type 5 clears the shared tap region and fires pendingCallback
   * once before clearing it. Types 7 and 8 call onDone with null here, and type 8 also leaves the
   * host's window list.
   */
  public void close()
  {
    closed = true;
    if (type == 5)
    {
      DefaultGuiManager.activeIndex = -1;
      if (DefaultGuiManager.pendingCallback != null) {
        DefaultGuiManager.pendingCallback.onResult(null);
      }
      DefaultGuiManager.pendingCallback = null;
      DefaultGuiManager.activeCallback = null;
    }
    else if (type == 7)
    {
      DefaultGuiManager.dialogCount -= 1;
      if (onDone != null) {
        onDone.onResult(null);
      }
    }
    else if (type == 8)
    {
      host.removeWindow(this);
      if (onDone != null) {
        onDone.onResult(null);
      }
    }
  }
  
  /**
   * Copies the staged values under the same monitor paint and hit tests use, so a frame never sees
   * x updated without y.
   */
  public void commitBounds()
  {
    synchronized (bounds)
    {
      for (int i = 0; i < bounds.length; i++) {
        bounds[i] = pendingBounds[i];
      }
    }
  }
  
  /**
   * Staged values take effect only at the next commitBounds call.
   */
  public void setBounds(int x, int y, int flags)
  {
    synchronized (bounds)
    {
      pendingBounds[0] = x;
      pendingBounds[1] = y;
      pendingBounds[2] = flags;
    }
  }
  
  /**
   * Returns the staged x, which can differ from the drawn one until commitBounds runs.
   */
  public int getX()
  {
    return pendingBounds[0];
  }
  
  public int getY()
  {
    return pendingBounds[1];
  }
  
  /**
   * The monitor and the started flag keep the body to one run per window; without a component it
   * returns at once.
   */
  public synchronized void run()
  {
    if ((started) || (surface == null)) {
      return;
    }
    started = true;
    DisplayManager disp = DisplayManager.getInstance(host.midlet);
    Component previous = null;
    GuiWindow prevWnd = null;
    // The previous component and window are recorded under LOCK so nested windows can put them
    // back in stack order.
    synchronized (DefaultGuiManager.LOCK)
    {
      previous = disp.getCurrent();
      prevWnd = DefaultGuiManager.currentWindow;
      disp.setCurrent(surface);
      DefaultGuiManager.currentWindow = this;
      Thread.yield();
    }
    // Checks every 20 ms for close or a poll request.
    while (!closed)
    {
      if (needsPoll)
      {
        pollItems();
        needsPoll = false;
      }
      AppUtils.sleepMillis(20L);
    }
    // onDone receives the result before the previous display content is restored.
    if (onDone != null) {
      onDone.onResult(result);
    }
    synchronized (DefaultGuiManager.LOCK)
    {
      // Waits until this window is current again, meaning any window opened later has restored its
      // own predecessor. wait releases LOCK between 15 ms checks so those windows can finish.
      while (DefaultGuiManager.currentWindow != this) {
        try
        {
          DefaultGuiManager.LOCK.wait(15L);
        }
        catch (InterruptedException e) {}
      }
      disp.setCurrent(previous);
      DefaultGuiManager.currentWindow = prevWnd;
    }
  }
  
  /**
   * Looks for a command of type 3. Type 1 reports that command's index and the others report null,
   * then the window closes.
   */
  private void pollItems()
  {
    switch (type)
    {
    case 1: 
    case 2: 
    case 3: 
    case 6: 
      if (items != null) {
        for (int i = 0; i < items.length; i++) {
          if ((items[i] != null) && (items[i].getCommandType() == 3))
          {
            if (type == 1) {
              result = new Integer(i);
            } else {
              result = null;
            }
            close();
          }
        }
      }
    }
  }
}
