/*
 * Activity2 whose layout holds BaseWidget views. removeView expects each child's tag to be its
 * widget, and hasView finds duplicates by comparing tags with the widget by identity. addView
 * appends a widget's view and sets its parent, addText wraps a string in a MessageBox and adds it,
 * and removeView detaches a widget by index.
 */
package com.jalrorel.game.montezuma2;

import java.util.Objects;

public final class MenuPanel extends Activity2 {
   public MenuPanel(String text) {
      this(text, null);
   }

   private MenuPanel(String menuName, BaseWidget[] menuView) {
      this.setTitle(menuName);
   }

   private boolean hasView(BaseWidget widget) {
      boolean flag = false;
      int len = this.layout.getChildCount();
      int i = 0;

      while(i < len) {
         if(this.layout.getChildAt(i).getTag() != widget) {
            ++i;
            continue;
         }

         flag = true;
         break;
      }

      return flag;
   }

   /**
    * Throws NullPointerException for null and IllegalStateException if the widget is already a
    * child. Otherwise it appends the view at the end and returns its index, for example 2 when two
    * children were present.
    */
   public final int addView(BaseWidget widget) {
      int index = this.layout.getChildCount();
      if(widget == null) {
         throw new NullPointerException();
      } else if(index >= 0 && index <= this.layout.getChildCount()) {
         if(this.hasView(widget)) {
            throw new IllegalStateException();
         } else {
            widget.parent = this;
            this.layout.addView(widget.getView(), index);
            return this.layout.getChildCount() - 1;
         }
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   protected final int loadView(BaseWidget widget, byte[] dialogImage, String dialogTitle, Object meta) {
      toa_OneWayDialog dialog = new toa_OneWayDialog(dialogTitle);

      try {
         // Any exception in this chain, such as widget text that is not a number, falls to the
         // catch, which adds the widget itself and then a text of values[0].
         this.addText(widget.getText() + (this.values[Integer.parseInt(widget.getText())] = (new TextPrompt(Objects.requireNonNull((TextInputView)meta), dialog, dialogImage, dialogTitle)).getResult()) + Integer.parseInt(dialogTitle));
         this.values[2] = widget.getText();
      } catch (Exception e) {
         this.addView(widget);
         this.addText("" + this.values[0]);
      }

      return this.layout.getChildCount();
   }

   public final void removeView(int index) {
      int count = this.layout.getChildCount();
      if(index >= 0 && index < count) {
         if(index >= 0 && index < this.layout.getChildCount()) {
            BaseWidget widget = (BaseWidget)this.layout.getChildAt(index).getTag();
            // The parent is cleared only if it still points to this panel, so a widget that was
            // moved elsewhere keeps its new parent.
            if(widget.parent == this) {
               widget.parent = null;
            }

            this.layout.removeView(widget.getView());
         } else {
            throw new IndexOutOfBoundsException();
         }
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public final void setListener(ChangeListener listener) {
      this.changeListener = listener;
   }

   public final int addText(String text) {
      if(text == null) {
         throw new NullPointerException();
      } else {
         MessageBox msg = new MessageBox(null, text);
         return this.addView(msg);
      }
   }
}
