/*
 * Runnable that cancels the listener's request in the dispatcher and then completes it through
 * ResponseDispatcher.finishRequest.
 */
package com.jalrorel.game.montezuma2;

final class PurchaseNotifier implements Runnable {
   private TimedResponseCallback owner;

   PurchaseNotifier(TimedResponseCallback owner, ResponseDispatcher dispatcher) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.owner.cancelRequest(this.owner.listener);
      ResponseDispatcher.finishRequest(this.owner.owner, this.owner.listener);
   }
}
