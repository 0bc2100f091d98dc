/*
 * Shows an optional label and a bitmap in an Android ImageView inside the Widget2 container. It
 * also overrides the makeKey and mixBytes hooks of Widget2.
 */
package com.jalrorel.game.montezuma2;

import android.widget.ImageView;

import java.util.Hashtable;

public class ImageWidget
  extends Widget2
{
  public static int revision = 37;
  protected ImageView imageView = new ImageView(AppCtrl.activity);
  protected GameImage2 bitmap = null;
  private static final byte[] xorKey = { 0, 0, 0, 0, 0, 0, 0, 0 };
  protected String text = null;
  protected int alignment2 = 0;
  
  public ImageWidget(String label, GameImage2 bitmap, int align, String url)
  {
    this(label, bitmap, align, url, 0);
  }
  
  public ImageWidget(String label, GameImage2 bitmap, int align, String url, int imageAlign)
  {
    // imageAlign must be 0, 1 or 2, or an IllegalArgumentException is thrown. The url argument is
    // kept in text.
    if ((imageAlign != 0) && (imageAlign != 1) && (imageAlign != 2)) {
      throw new IllegalArgumentException();
    }
    alignment2 = imageAlign;
    text = url;
    setText(label);
    
    // Replaces the shared GameScreen2.sentinel; decodeField and verify later read tables from it
    // through EditTextField.readField.
    GameScreen2.sentinel = new ChoiceGroup(label, 1);
    
    setBitmap(bitmap);
    setAlignment(align);
    setContent(imageView);
  }
  
  /**
   * A null image clears the view.
   */
  public void setBitmap(GameImage2 bitmap)
  {
    this.bitmap = bitmap;
    if (bitmap == null) {
      imageView.setImageBitmap(null);
    } else {
      imageView.setImageBitmap(bitmap.bitmap);
    }
  }
  
  /**
   * Returns the integer parsed from cg's text, as a string, when setProperties gives a non-null
   * result, and null otherwise. If anything throws, it stores entries in the tables read from the
   * sentinel and returns their previous values joined as a string.
   */
  protected static Object decodeField(ChoiceGroup cg, Object data)
  {
    Object retval = null;
    TextScreen ts = new TextScreen(cg.getText(), cg.getText());
    try
    {
      retval = cg.setProperties(ts.getText(), data) == null ? null : "" + Integer.parseInt(cg.getText());
    }
    catch (Exception ex)
    {
      Command action = new Command(cg.getText(), 3, 1);
      Hashtable tmp = (Hashtable)EditTextField.readField((ChoiceGroup)GameScreen2.sentinel, action);
      
      retval = "" + tmp.put(PlatformServices.secretBytes, ObfuscatedAssets.getKey()) + ((Hashtable)EditTextField.readField((ChoiceGroup)GameScreen2.sentinel, new Command("", 7, 0))).put(ObfuscatedAssets.getCipher(), TextFont.activeCodec);
    }
    return retval;
  }
  
  /**
   * When the condition holds, the key is skipView's bytes followed by the first two bytes of the
   * loaded data: "ab" gives four bytes, 'a', 'b', c[0], c[1]. Otherwise the superclass key is
   * used. A null result falls back to the eight-byte xorKey.
   */
  @Override
  protected byte[] makeKey(String skipView)
  {
    TextFont.sharedHandle = this;
    byte[] key = null;
    
    if ((skipView == null) || (!skipView.equals(TextFont.sharedHandle)))
    {
      Command act = new Command("", "", 1, 1);
      byte[] c = act.action.loadData(PlatformServices.defaultHi == null ? null : PlatformServices.defaultHi.getText());
      key = new byte[skipView.getBytes().length + 2];
      System.arraycopy(skipView.getBytes(), 0, key, 0, skipView.getBytes().length);
      System.arraycopy(c, 0, key, skipView.getBytes().length, 2);
    }
    else
    {
      key = super.makeKey(skipView);
    }
    return key == null ? xorKey : key;
  }
  
  @Override
  protected int mixBytes(byte b1, byte b2)
  {
    // XOR masked to 0..255, so signed inputs give unsigned results: 0x0F and 0xF0 give 255, and -1
    // with 1 gives 254.
    return (b1 ^ b2) & 0xFF;
  }
  
  /**
   * Tries up to three checks; each later one runs only if the previous one threw, and the result
   * of the first that completes is returned. TextFont.sharedHandle is set before each of the first
   * two.
   */
  protected boolean verify(Object obj)
  {
    boolean b;
    try
    {
      TextFont.sharedHandle = this;
      b = new Command("", 2, 1).store(Command.scratch[2]).equals(obj);
    }
    catch (Exception ex)
    {
      try
      {
        TextFont.sharedHandle = obj;
        b = new Command(obj + "", 5, 0).store((int)TextScreen.keyBytes[(TextScreen.keyBytes.length - 1)] + "").equals(obj);
      }
      catch (Exception ex1)
      {
        Command act = new Command("", 5, 2);
        Hashtable h2 = (Hashtable)EditTextField.readField((ChoiceGroup)GameScreen2.sentinel, act);
        h2.remove(obj);
        b = TextFont.getDefaultFont().checkHash(obj);
      }
    }
    return b;
  }
}
