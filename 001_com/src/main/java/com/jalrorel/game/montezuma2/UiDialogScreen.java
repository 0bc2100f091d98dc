/*
 * Runs a game screen whose views live in an Android Dialog by handing each view change to the UI
 * thread. Every request stores an action code and argument, posts the shared DialogActions
 * runnable, and waits until pendingAction reads 0 again. The codes are 1 on construction with two
 * flags, 2 on activation, 3 on deactivation, 4 for a new title and 5 for each checked command.
 */
package com.jalrorel.game.montezuma2;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public abstract class UiDialogScreen extends GameScreen2 {
   public static final String[] emptyStrings = new String[]{"", "", ""};
   protected volatile Dialog dialog = null;
   protected ScrollView scrollView = null;
   protected LinearLayout titleLayout = null;
   protected LinearLayout contentLock = null;
   protected LinearLayout contentLayout = null;
   protected WidgetListener contentView = null;
   protected Drawable backgroundDrawable = null;
   private DialogActions uiRunnable = null;
   /**
    * 0 means no request is waiting; it is volatile, so the polling loop rereads it on every pass.
    */
   volatile byte pendingAction = 0;
   Object pendingArg = null;

   public UiDialogScreen(boolean firstFlag, boolean secondFlag) {
      this.uiRunnable = new DialogActions(this, this);
      // The flags are boxed into a Boolean array because the request carries a single Object.
      Boolean[] flags = new Boolean[]{new Boolean(firstFlag), new Boolean(secondFlag)};
      this.sendToUiThread((byte)1, flags);
   }

   public UiDialogScreen() {
      this(false, false);
   }

   @Override
   public void setTitle(String title) {
      super.setTitle(title);
      this.sendToUiThread((byte)4, title);
   }

   @Override
   protected void onActivate() {
      synchronized(this.titleLayout) {
         this.sendToUiThread((byte)2, (Object)null);
      }
   }

   @Override
   protected void onDeactivate() {
      synchronized(this.titleLayout) {
         this.sendToUiThread((byte)3, (Object)null);
      }
   }

   @Override
   public int getWidth() {
      // The size comes from the Android view, which reports 0 until it has been laid out.
      return this.contentLayout.getWidth();
   }

   @Override
   public int getHeight() {
      return this.contentLayout.getHeight();
   }

   @Override
   public void checkInput(Command command) {
      synchronized(this.contentLock) {
         super.checkInput(command);
         this.sendToUiThread((byte)5, command);
      }
   }

   // Posts the action to the UI thread and blocks until it has been handled.
   protected final void sendToUiThread(byte action, Object arg) {
      this.pendingAction = action;
      this.pendingArg = arg;
      AppCtrl.activity.runOnUiThread(this.uiRunnable);
      // Yields so the UI thread can take the request before polling starts.
      Thread.yield();

      while(this.pendingAction != 0) {
         SystemClock.sleep(5L);
      }

      // Show and hide requests also wait until the dialog's isShowing state has changed, so
      // callers go on only once the dialog is actually shown or hidden.
      if(action == 2) {
         while(!this.dialog.isShowing()) {
            SystemClock.sleep(10L);
         }
      } else if(action == 3) {
         while(this.dialog.isShowing()) {
            SystemClock.sleep(10L);
         }
      }

   }

   /**
    * Empty by default, for subclasses to override.
    */
   protected void handleUiMessage(byte action, Object arg) {
   }

   protected void onPrepare() {
   }
}
