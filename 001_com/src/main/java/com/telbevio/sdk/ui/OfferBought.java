/*
 * Confirmation panel that shows a bought code, inflated from the offer_bought layout, with an exit
 * button wired to a listener holding the panel. show makes it visible and slides it in from the
 * bottom, while the static hide removes it from layout at once with no animation.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.OfferExitListener;

public class OfferBought extends LinearLayout {
    private TextView codeView;

    public OfferBought(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = InflaterFactory.createInflater(context);
        inflater.inflate(ResourceHelper.getResourceId(context, "layout", "offer_bought"), this);

        Button exitButton = (Button) findViewById(ResourceHelper.getResourceId(context, "id", "cuponExitButton"));
        exitButton.setOnClickListener(new OfferExitListener(this));
        codeView = (TextView) findViewById(ResourceHelper.getResourceId(context, "id", "cuponBoughtCode"));
    }

    /**
     * Replaces the text of the code view found in the constructor.
     */
    public void setCode(String code) {
        codeView.setText(code);
    }

    public final void show() {
        setVisibility(View.VISIBLE);
        Animation in =
                AnimationUtils.makeInChildBottomAnimation(getContext());
        startAnimation(in);
    }

    public static void hide(OfferBought v) {
        v.setVisibility(View.GONE);
    }
}
