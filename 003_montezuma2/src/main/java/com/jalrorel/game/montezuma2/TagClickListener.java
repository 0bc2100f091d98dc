/*
 * Click listener that passes a clicked view's Command tag, together with the owning Activity2 (the
 * second constructor argument), to that activity's commandListener. Clicks on views without a
 * Command tag, or with no listener set, are ignored.
 */
package com.jalrorel.game.montezuma2;

import android.view.View;

final class TagClickListener implements View.OnClickListener {
   private Activity2 owner = null;

   protected TagClickListener(Activity2 activity, Activity2 listener) {
      this.owner = listener;
   }

   @Override
   public final void onClick(View v) {
      if(v != null && this.owner.commandListener != null && v.getTag() instanceof Command) {
         this.owner.commandListener.onResult((Command)v.getTag(), this.owner);
      }

   }
}
