/*
 * Price badge that shows one of several sections from an inflated offer_discount layout: a sale
 * value, old and new prices, a fixed discount, or free. An optional discountSize attribute forces
 * one pixel text size on the direct TextView children of the sections. Each setter hides every
 * direct child of the container and then shows its own section. setPrice picks which setter to
 * call from the values it is given.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;

public class OfferDiscount extends LinearLayout{

    /**
     * -1 means the attribute was absent; only a positive value resizes text.
     */
    private float minTextSize = -1;
    private RelativeLayout container;
    private LinearLayout saleLayout;
    private TextView saleText;
    private LinearLayout discountLayout;
    private TextView discountText;
    private TextView discountCurrency;
    private LinearLayout newPriceLayout;
    private TextView newPriceText;
    private TextView newPriceCurrency;
    private TextView lastPriceText;
    private TextView lastPriceCurrency;
    private LinearLayout freeLayout;
    private static final String[] DISCOUNT_ATTRS = new String[] {"discountSize"};

    public OfferDiscount(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray a = context.obtainStyledAttributes(attributeSet, ResourceHelper.getStyleableIds(context, DISCOUNT_ATTRS));
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    // getDimension returns pixels, which matches the COMPLEX_UNIT_PX used when the
                    // size is applied.
                    minTextSize = a.getDimension(attr, -1);
                    break;
            }
        }
        a.recycle();

        Context c = getContext();
        LayoutInflater inflater = InflaterFactory.createInflater(c);
        // Inflated with no root, so it is added to this layout below with explicit full-size
        // params.
        container = (RelativeLayout) inflater.inflate(ResourceHelper.getResourceId(c, "layout", "offer_discount"), null);

        saleLayout = (LinearLayout) container.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountSale"));
        saleText = (TextView) saleLayout.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountSaleText"));
        discountLayout = (LinearLayout) container.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountD"));
        discountText = (TextView) discountLayout.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountDText"));
        discountCurrency = (TextView) discountLayout.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountDCurrency"));
        newPriceLayout = (LinearLayout) container.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountNew"));
        newPriceText = (TextView) newPriceLayout.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountNewPrice"));
        newPriceCurrency = (TextView) newPriceLayout.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountNewPriceCurrency"));
        lastPriceText = (TextView) newPriceLayout.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountLastPrice"));
        lastPriceCurrency = (TextView) newPriceLayout.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountLastPriceCurrency"));
        freeLayout = (LinearLayout) container.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountFree"));
        // Looked up only so it also receives the forced text size; no field keeps it.
        LinearLayout loadingLayout = (LinearLayout) container.findViewById(ResourceHelper.getResourceId(c, "id", "offerDiscountLoading"));

        if (minTextSize > 0) {
            setChildrenTextSize(saleLayout, minTextSize);
            setChildrenTextSize(discountLayout, minTextSize);
            setChildrenTextSize(newPriceLayout, minTextSize);
            setChildrenTextSize(freeLayout, minTextSize);
            setChildrenTextSize(loadingLayout, minTextSize);
        }

        addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSale(int sale) {
        hideAllChildren();
        saleLayout.setVisibility(View.VISIBLE);
        saleText.setText(String.valueOf(sale));
    }

    public void setDiscount(int discount, String currency) {
        hideAllChildren();
        discountLayout.setVisibility(View.VISIBLE);
        discountText.setText(String.valueOf(discount));

        // A null currency leaves whatever currency text the layout already holds.
        if (currency != null) {
            discountCurrency.setText(currency);
        }
    }

    public void setNewPrice(double price, double newPrice, String currency) {
        hideAllChildren();
        newPriceLayout.setVisibility(View.VISIBLE);
        // Doubles are printed with String.valueOf, so a price of 80 shows as "80.0".
        lastPriceText.setText(String.valueOf(price));
        newPriceText.setText(String.valueOf(newPrice));

        if (currency != null) {
            lastPriceCurrency.setText(currency);
            newPriceCurrency.setText(currency);
        }
    }

    public void setFree() {
        hideAllChildren();
        freeLayout.setVisibility(View.VISIBLE);
    }

    private void hideAllChildren() {
        // Hides only direct children of the container; the caller shows the chosen section right
        // after.
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private static void setChildrenTextSize(LinearLayout c, float minTextSize) {
        // Only direct children are resized, so TextViews nested deeper inside a child layout keep
        // their size.
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof TextView) {
                ((TextView)c.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            }
        }
    }

    /**
     * Nulls become -1 so they fail the positive checks. A positive sale wins, then a price pair
     * where both are positive, then a positive discount, else free. Sale null, price 100.0 and
     * newPrice 80.0 gives setNewPrice; price 100.0 with newPrice null falls through to the
     * discount check.
     */
    public final void setPrice(Integer sale, Double price, Double newPrice, Double discount, String currency) {
        Integer currentSale = sale != null ? sale : -1;
        Double currentPrice = price != null ? price : -1.0;
        Double currentNewPrice = newPrice != null ? newPrice : -1.0;
        // The discount is truncated to int, so 12.9 becomes 12, and 0.5 becomes 0 and falls
        // through to setFree.
        Integer currentDiscount = discount != null ? discount.intValue() : -1;

        if (currentSale != null && currentSale > 0) {
            setSale(currentSale);
        } else if (currentPrice != null && currentNewPrice != null && currentPrice > 0 && currentNewPrice > 0) {
            setNewPrice(currentPrice, currentNewPrice, currency);
        } else if (currentDiscount != null && currentDiscount > 0) {
            setDiscount(currentDiscount, currency);
        } else {
            setFree();
        }
    }
}
