/*
 * Base for form widgets backed by an Android LinearLayout: a vertical container with an optional
 * label TextView at index 0 and one content view after it. setText adds or removes the label so it
 * stays first, and setContent swaps the content view. setAlignment maps alignment flags to gravity
 * on the TextView children. notifyParent reports changes to the parent screen's contentView. A
 * static sharedData table is shared by all instances through setProperties and getProperties.
 */
package com.jalrorel.game.montezuma2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

public abstract class Widget2
{
  public static final TextInputView defaultStyle = new TextInputView("", "", 1, 0);
  public static final EditTextField defaultLayout = new EditTextField("1", "", 1, 0);
  private static Object sharedData = null;
  protected LinearLayout container = new LinearLayout(AppCtrl.activity);
  protected TextView label = new TextView(AppCtrl.activity);
  protected int alignment = 0;
  protected int gravity = 0;
  protected Vector children = new Vector();
  protected WidgetHolder holder = null;
  protected Command textStyle = null;
  protected UiDialogScreen parent = null;
  protected Command cache = null;
  
  protected Widget2()
  {
    // Sets vertical orientation, top gravity, full parent width and wrap-content height. The tag
    // lets the widget be found from its view.
    container.setTag(this);
    container.setOrientation(1);
    container.setGravity(48);
    container.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    label.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    
    // Runs while the container is still empty, so it only computes gravity; later views get it
    // only if setAlignment is called again.
    setAlignment(alignment);
  }
  
  protected View getView()
  {
    return container;
  }
  
  /**
   * The content slot is index 1 when the label is present. With exactly one content view there,
   * the same view returns early, and a different view replaces it.
   */
  protected void setContent(View view)
  {
    int index = 0;
    if (container.getChildAt(0) == label) {
      index = 1;
    }
    if (container.getChildCount() == index + 1)
    {
      if (container.getChildAt(index) == view) {
        return;
      }
      container.removeViewAt(index);
    }
    container.addView(view, index);
  }
  
  public void setText(String s)
  {
    // IllegalStateException is thrown when the parent is a NullCommandHandler. A null string
    // removes the label, so getText then returns null.
    if ((parent != null) && ((parent instanceof NullCommandHandler)))
    {
      throw new IllegalStateException();
    }
    label.setText(s);
    if ((s == null) && (container.getChildAt(0) == label))
    {
      container.removeViewAt(0);
    }
    else if ((s != null) && (container.getChildAt(0) != label))
    {
      container.addView(label, 0);
    }
  }
  
  public String getText()
  {
    return container.getChildAt(0) == label ? label.getText().toString() : null;
  }
  
  /**
   * Both bits of 0x3 give centre-horizontal, 0x1 alone gives left and 0x2 gives right. Both bits
   * of 0x30 give centre-vertical, 0x10 gives top and 0x20 gives bottom. Example: 0x12 gives right
   * plus top, 0x5 | 0x30 = 0x35. Only TextView children present at call time are updated.
   */
  public void setAlignment(int n)
  {
    alignment = n;
    
    // Map layout flags to Android gravity
    gravity = 0;
    if ((n & 0x3) == 0x3) {
      gravity |= 0x1;
    } else if ((n & 0x1) != 0) {
      gravity |= 0x3;
    } else if ((n & 0x2) != 0) {
      gravity |= 0x5;
    }
    if ((n & 0x30) == 0x30) {
      gravity |= 0x10;
    } else if ((n & 0x10) != 0) {
      gravity |= 0x30;
    } else if ((n & 0x20) != 0) {
      gravity |= 0x50;
    }
    int count = container.getChildCount();
    for (int i = 0; i < count; i++)
    {
      View v = container.getChildAt(i);
      if ((v != null) && ((v instanceof TextView))) {
        ((TextView)v).setGravity(gravity);
      }
    }
  }
  
  public void notifyParent()
  {
    if ((parent != null) && (parent.contentView != null)) {
      parent.contentView.onChanged(this);
    }
  }
  
  /**
   * A null content gives a new empty Properties; otherwise it returns the static table last stored
   * by setProperties, which may still be null.
   */
  protected Hashtable getProperties(String content)
  {
    Hashtable data;
    if (content == null)
    {
      data = new Properties();
    }
    else
    {
      data = (Hashtable)sharedData;
    }
    return data;
  }
  
  /**
   * A null key returns a new Properties without storing it; any other key stores data in the
   * static table shared by every widget.
   */
  protected Object setProperties(String key, Object data)
  {
    if (key == null) {
      data = new Properties();
    } else {
      sharedData = data;
    }
    return data;
  }
  
  /**
   * Tests patterns from offset onward with String.matches and stops at the first match. Invalid
   * patterns are reported and skipped, and an offset at or past the end gives false.
   */
  protected boolean matchesAny(int offset, String value, String[] patterns)
  {
    boolean res = false;
    if (patterns != null) {
      while (offset < patterns.length) {
        try
        {
          if (value.matches(patterns[(offset++)]))
          {
            res = true;
            break;
          }
        }
        catch (PatternSyntaxException e)
        {
          e.printStackTrace();
        }
        catch (Exception ex) {}
      }
    }
    return res;
  }
  
  protected byte[] makeKey(String val)
  {
    byte[] retval;
    if (!val.equals(label.getText())) {
      // Eight bytes of 1 when val differs from the label text, and eight bytes of 2 when it equals
      // it.
      retval = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1 };
    } else {
      retval = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2 };
    }
    return retval;
  }
  
  protected int mixBytes(byte b1, byte b2)
  {
    // Subtraction binds tighter than XOR, so this is (b1 - b2) ^ 0xFA: 5 and 3 give 2 ^ 0xFA =
    // 248.
    return b1 - b2 ^ 0xFA;
  }
  
  public String resetAndGetText(Object data)
  {
    // Clears the cache only for non-null data; getTextReset always clears it.
    if (data != null) {
      cache = null;
    }
    return getText();
  }
  
  public String getTextReset()
  {
    cache = null;
    return getText();
  }
  
  protected Object findValue(String key)
  {
    // A null key returns the cache object itself instead of a lookup.
    return key == null ? cache : cache.lookup(key);
  }
  
  protected Object findValueFor(Object data)
  {
    return data == null ? cache : cache.store(data);
  }
  
  /**
   * Returns the given stream as is.
   */
  public InputStream wrapStream(InputStream is)
  {
    InputStream stream = is;
    return stream;
  }
}
