/*
 * Runnable that creates an EditText from AppCtrl.context and stores it in the owner's editText
 * field.
 */
package com.jalrorel.game.montezuma2;

import android.widget.EditText;

final class EditTextCreator implements Runnable {
   private TextInputView owner;

   EditTextCreator(TextInputView owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.editText = new EditText(AppCtrl.context);
   }
}
