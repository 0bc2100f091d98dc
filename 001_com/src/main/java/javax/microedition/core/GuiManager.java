/*
 * Contract for the overlay UI layer: callers feed it key and pointer input, ask whether overlays
 * are active, create animation windows, have them painted through dispatchEvent and toggle a busy
 * state. In DefaultGuiManager the boolean input methods return true when the input was consumed.
 */
package javax.microedition.core;

public interface GuiManager
{
  public abstract boolean handleKey(int keyCode, int extra);
  
  public abstract boolean handlePointer(int keyCode, int x, int y);
  
  public abstract boolean isActive();
  
  public abstract WindowHandle showAnimation(AsyncImage ani, int x, int y, int flags, boolean animated, ResultListener listener, ResultListener callback);
  
  public abstract void clearWindows();
  
  public abstract void dispatchEvent(GuiEvent event);
  
  public abstract boolean isOverlay();
  public abstract boolean isFocusable();
  
  public abstract void setBusy(boolean busy);
  public abstract boolean isBusy();
}
