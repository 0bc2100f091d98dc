package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.CardCloseClickListener;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Base card that measures how long it stays visible, from show() to hide().
 */
public abstract class Card extends LinearLayout implements IPublicCard {

    private OnCardVisibilityListener visibilityListener;
    private ViewGroup parentView;

    protected LayoutInflater inflater;

    private long showTime;
    private long hideTime;

    private ImageView closeButton;

    public Card(Context context) {
        super(context);
        // Called from the constructor, so subclass overrides run before subclass constructor
        // bodies.
        initInflater(context);
    }

    public Card(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflater(context);
    }

    public Card(Context context, ViewGroup parent) {
        // parentView stays null with the other constructors, and show() and hide() would then
        // fail.
        this(context);
        parentView = parent;
    }

    public void setOnVisibilityListener(OnCardVisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setOnCardLoadListener(OnCardLoadListener listener) {
    }

    public long getVisibleTime() {
        // Only meaningful after show() followed by hide(); it is 0 before either has run.
        return hideTime - showTime;
    }

    protected void initInflater(Context context) {
        inflater = InflaterFactory.createInflater(context);
    }

    /**
     * Shows card on the screen.
     * It also sets showTime to current time
     * in order to count period of visibility for the card.
     */
    protected void show() {
        showTime = System.currentTimeMillis();
        setVisibility(View.VISIBLE);
        // The parent is toggled together with the card.
        parentView.setVisibility(View.VISIBLE);

        if (visibilityListener != null) {
            visibilityListener.onVisibilityShown();
        }
    }

    /**
     * Hides card.
     * It also sets hideTime to current time
     * in order to count period of visibility for the card.
     */
    protected void hide() {
        hideTime = System.currentTimeMillis();
        setVisibility(View.GONE);
        parentView.setVisibility(View.GONE);

        if (visibilityListener != null) {
            visibilityListener.onVisibilityHidden(this);
        }
    }

    public abstract void hide(boolean historyPlus);

    /**
     * Closes card by clicking its close button.
     */
    public final void performClose() {
        // Requires initCloseButton to have run; otherwise closeButton is null.
        closeButton.performClick();
    }

    /**
     * Attaches listeners to close button.
     * @param context context needed to access resources.
     */
    protected final void initCloseButton(Context context) {
        closeButton = (ImageView) findViewById(ResourceHelper.getResourceId(context, "id", "cuponExitButton"));
        closeButton.setOnClickListener(new CardCloseClickListener(this));
    }
}
