/*
 * Runnable that delivers one response item to a TimedResponseCallback's listener. It acts only
 * while that listener is still pending in the dispatcher, so a request that already timed out or
 * finished gets no late reply. Otherwise it cancels the timeout, calls onResponse, and then
 * finishes the request.
 */
package com.jalrorel.game.montezuma2;

final class ItemUpdater implements Runnable {
   private TimedResponseCallback owner;
   private int index;
   private String key;
   private String value;

   ItemUpdater(TimedResponseCallback owner, int index, String key, String value) {
      this.owner = owner;
      this.index = index;
      this.key = key;
      this.value = value;
   }

   @Override
   public final void run() {
      if(this.owner.owner.pendingListeners.contains(this.owner.listener)) {
         TimedResponseCallback.cancelTimeout(this.owner);
         this.owner.listener.onResponse(this.owner.owner.source, this.index, this.key, this.value);
         ResponseDispatcher.finishRequest(this.owner.owner, this.owner.listener);
      }

   }
}
