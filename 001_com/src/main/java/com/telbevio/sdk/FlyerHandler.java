package com.telbevio.sdk;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telbevio.sdk.ui.Flyer;

/**
 * The flyer's steps. 12: redeem the pending card, registering the given e-mail first when there
 * is one; 19: turn the card over to its text.
 */
public final class FlyerHandler extends Handler {
    private final Flyer flyer;
    private int cardId = -1;
    private String email;

    public FlyerHandler(final Flyer flyer, final byte unused) {
        this.flyer = flyer;
    }

    public void setRegistrationData(final int cardId, final String email, final String password) {
        this.cardId = cardId;
        this.email = email;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 12:
                if (email != null) {
                    AuthService.getInstance().send(new EmailRegisterRequest(email), new RedeemStep(true));
                } else {
                    redeem();
                }
                break;
            case 19:
                Flyer.animateFlip(flyer, 0, 90, true);
                break;
            default:
                break;
        }
    }

    private void redeem() {
        PurchaseRequest request = new PurchaseRequest(cardId);
        request.setCallback(new RedeemStep(false));
        EventBus.getInstance().post(request);
    }

    /** After the registration the card is redeemed; after the redemption the card shows it. */
    private final class RedeemStep implements ProfileCallback {
        private final boolean registration;

        RedeemStep(final boolean registration) {
            this.registration = registration;
        }

        public void onSuccess(final BaseResponse response) {
            if (registration) {
                redeem();
            } else {
                Flyer.resetPendingCardId(flyer, cardId);
                Flyer.onRedeemed(flyer, (GetCouponResponse) response);
            }
        }

        public void onFailure(final BaseResponse response) {
            String text = response.getErrorMessage();
            Toast.makeText(flyer.getContext(), text != null ? text
                    : ResourceHelper.getString(flyer.getContext(), "register_invalid"), Toast.LENGTH_LONG).show();
        }
    }
}
