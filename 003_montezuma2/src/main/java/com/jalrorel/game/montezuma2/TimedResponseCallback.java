/*
 * Posts a 10-second timeout task on the owner's handler when constructed, and reposts every result
 * onto that same handler so results and the timeout run on one thread. cancelTimeout removes the
 * pending task.
 */
package com.jalrorel.game.montezuma2;

final class TimedResponseCallback extends LicenseResultBinder {
   final ServiceOwner owner;
   final Listener listener;
   Runnable timeoutTask;

   public TimedResponseCallback(ServiceOwner service, Listener listener) {
      this.owner = service;
      this.listener = listener;
      this.timeoutTask = new PurchaseNotifier(this, service);
      this.owner.handler.postDelayed(this.timeoutTask, 10000L);
   }

   /**
    * removeCallbacks matches the exact Runnable posted in the constructor, so it must receive the
    * same instance.
    */
   static void cancelTimeout(TimedResponseCallback callback) {
      callback.owner.handler.removeCallbacks(callback.timeoutTask);
   }

   @Override
   public final void onResult(int result, String message, String extras) {
      owner.handler.post(new ItemUpdater(this, result, message, extras));
   }
}
