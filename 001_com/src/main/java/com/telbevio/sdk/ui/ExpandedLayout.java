/*
 * Builds a header from one of two layouts and styles its title, backgrounds and starting expanded
 * state from XML attributes. Children added later, such as those declared inside this layout in
 * XML, are moved into an inner content layout, while the header is added to this layout itself.
 * Listener objects on the checkbox and the button area react to the user, and setChecked plays the
 * slide animation that shows or hides the content. Static getters hand out the content wrapper and
 * the checkbox.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevio.sdk.ExpandedAnimationListener;
import com.telbevio.sdk.ExpandedCheckedChangeListener;
import com.telbevio.sdk.ExpandedClickListener;
import com.telbevio.sdk.ResourceHelper;

/**
 * This view contains a custom expand/collapse button
 * and collapsible content layout.
 */
public class ExpandedLayout extends LinearLayout {
    
    /** Supported attributes. */
    private static final String[] ATTRIBUTES = new String[] { "text", "useLeft", "expanded", "textColor", "textSize",
        "expandedBackground", "expandedContentBackground" };
    
    /** Button title text view. */
    private TextView titleView;
    /** Expand checkbox. */
    private CheckBox checkBox;
    /** Current expand state. */
    private boolean expandedState = false;
    /** Expanded container. */
    private LinearLayout contentLayout;
    /** Expanded container wrapper. */
    private LinearLayout expandedContent;
    /** Flag of empty content. */
    private boolean contentEmpty = true;
    /** Expanded button layout. */
    private LinearLayout buttonLayout;
    
    /** Animation listener for layout collapsing. */
    private Animation.AnimationListener animationListener = new ExpandedAnimationListener(this);
    /** Header container. */
    private RelativeLayout header;
    
    /**
     * Creates expand/collapse layout.
     * 
     * @param context      the current context.
     * @param attrs      layout attributes.
     */
    public ExpandedLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The switch cases below match positions in ATTRIBUTES: 0 text, 1 useLeft, 2 expanded, 3
        // textColor, 4 textSize, 5 expandedBackground, 6 expandedContentBackground.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableIds(context, ATTRIBUTES));
        int indexCount = a.getIndexCount();

        // Define button layout
        boolean useLeft = false;
        // The first pass reads only useLeft, because it picks which header layout is inflated, and
        // the other attributes need that layout's views to exist.
        for (int i = 0; i < indexCount; i++) {
            int index = a.getIndex(i);
            switch (index) {
            case 1:
                useLeft = a.getBoolean(index, false);
                break;
            default:
            }
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutKey;
        if (useLeft) {
            layoutKey = ResourceHelper.getIdentifier(context, "layout", "expanded_button_left");
        } else {
            layoutKey = ResourceHelper.getIdentifier(context, "layout", "expanded_button");
        }
        // Inflated with no parent, so the header is not attached yet; it joins this layout only
        // through the addView call at the end of the constructor.
        header = (RelativeLayout) inflater.inflate(layoutKey, null);
        titleView = (TextView) header.findViewById(ResourceHelper.getIdentifier(context, "id", "expandedText"));
        checkBox = (CheckBox) header.findViewById(ResourceHelper.getIdentifier(context, "id", "expandedCheckBox"));
        contentLayout = (LinearLayout) header.findViewById(ResourceHelper.getIdentifier(context, "id",
                "expandContent"));
        expandedContent = (LinearLayout) header.findViewById(ResourceHelper.getIdentifier(context, "id",
                "expandedContentWrap"));
        buttonLayout = (LinearLayout) header.findViewById(ResourceHelper.getIdentifier(context, "id",
                "expandedButtonLayout"));
        buttonLayout.setClickable(true);
        
        // The second pass applies the remaining attributes to the inflated views; useLeft (case 1)
        // was already used, so its value is read again and dropped.
        for (int i = 0; i < indexCount; i++) {
            int index = a.getIndex(i);
            switch (index) {
            case 0:
                titleView.setText(a.getString(index));
                break;
            case 1:
                {
                    a.getBoolean(index, false);
                    break;
                }
            case 2:
                expandedState = a.getBoolean(index, false);
                break;
            case 3:
                titleView.setTextColor(a.getColor(index, -1));
                break;
            case 4:
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension, already in pixels, is
                // used as is; with no value the size is 8 px.
                titleView.setTextSize(0, a.getDimension(index, 8.0f));
                break;
            case 5:
                buttonLayout.setBackgroundDrawable(a.getDrawable(index));
                break;
            case 6:
                expandedContent.setBackgroundResource(a.getResourceId(index, -1));
                break;
            default:
            }
        }
        a.recycle();
        // The checkbox is set before its change listener is attached below, so this starting state
        // does not fire that listener.
        checkBox.setChecked(expandedState);
        
        checkBox.setOnCheckedChangeListener(new ExpandedCheckedChangeListener(this));
        buttonLayout.setOnClickListener(new ExpandedClickListener(this));
        // The overridden addView sends the header to the superclass because it equals the header
        // field; without that check it would be nested inside its own content layout.
        addView(header);
        invalidate();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void addView(final View child, final int i, final ViewGroup.LayoutParams layoutParams) {
        // Every view other than the header goes into contentLayout at index i, so the index counts
        // only content children. Adding any child marks the content as non-empty, and the wrapper
        // is made visible at once if the layout starts expanded.
        if (child.equals(header)) {
            super.addView(child, i, layoutParams);
        } else {
            contentLayout.addView(child, i, layoutParams);
            contentEmpty = false;
            if (expandedState) {
                expandedContent.setVisibility(VISIBLE);
            }
        }
    }
    
    /**
     * Sets expand state. When state is true expanded content shows,
     * otherwise it collapses.
     * 
     * @param state      the expand state.
     */
    public void setChecked(final boolean state) {
        // With no content added, nothing happens: no animation and no visibility change. The
        // method changes neither expandedState nor the checkbox.
        if (!contentEmpty) {
            TranslateAnimation animation;
            if (state) {
                expandedContent.setVisibility(VISIBLE);
                // The wrapper is made visible first so it is drawn while it slides down from one
                // full height above its place; for a 200 px wrapper it moves from y = -200 to 0.
                animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                        -expandedContent.getHeight(), Animation.ABSOLUTE, 0);
            } else {
                // Collapsing slides from 0 up to minus the height and leaves visibility alone
                // here; only this direction gets animationListener, which is notified when the
                // animation ends.
                animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, -expandedContent.getHeight());
                animation.setAnimationListener(animationListener);
            }
            // Both directions last 500 ms and speed up as they go, with an acceleration factor of
            // 1.0.
            animation.setDuration(500);
            animation.setInterpolator(new AccelerateInterpolator(1.0f));

            expandedContent.startAnimation(animation);
        }
    }
    
    /**
     * Sets the expanded button title.
     * 
     * @param text      the title text.
     */
    public void setText(final String text) {
        titleView.setText(text);
    }

    /**
     * Returns expanded content layout.
     * 
     * @param layout     expanded layout.
     * @return the content view.
     */
    public static LinearLayout getExpandedContent(final ExpandedLayout layout) {
        return layout.expandedContent;
    }

    /**
     * Returns check box.
     * 
     * @param layout      the current layout.
     * @return the check box.
     */
    public static CheckBox getCheckBox(final ExpandedLayout layout) {
        return layout.checkBox;
    }
}
