/*
 * Passes each callback with state 0 or 1 and a non-null order id to GameMain.addPurchase, flagging
 * state 0, and always returns true.
 */
package unnamed;

public class BillingListener implements javax.microedition.marketbilling.b {
    @Override
    public boolean a(int state, String productId, String orderId, long purchaseTime, String payload) {
        if (state == 0 || state == 1) {
            if (orderId != null) {
                GameMain.addPurchase(productId, orderId, payload, state == 0);
            }
        }

        return true;
    }
}
