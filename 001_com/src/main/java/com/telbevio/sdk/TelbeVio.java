/*
 * Static entry points of the SDK for the host app. initialize registers an SdkListener on EventBus
 * and is package-private so ZeeApplication can call it during startup. The other methods build UI
 * pieces (bars with a 500 ms entry animation, flyers placed into a host container), forward points
 * and money statistics to EventBus, report authorization from AuthService, and open the SDK home
 * screen only when EventBus reports it is available.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.TelbeVioActivity;
import com.telbevio.sdk.ui.BarBottom;
import com.telbevio.sdk.ui.BarLevel;
import com.telbevio.sdk.ui.BarTop;
import com.telbevio.sdk.ui.Flyer;
import com.telbevio.sdk.ui.FlyerCard;
import com.telbevio.sdk.ui.UpdatedLayout;

/**
 * SDK main api
 */
public final class TelbeVio {

    /*package*/ static void initialize() {
        EventBus.getInstance().register(new SdkListener());
    }

    /**
     * TOP and LEVEL fade in from alpha 0 to 1; BOTTOM uses the platform's slide-in-from-bottom
     * child animation. All last 500 ms, and any other type throws IllegalArgumentException.
     */
    public static UpdatedLayout createBar(Context context, ZeeBarType type) {
        UpdatedLayout bar;
        switch (type) {
            case TOP:
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(anim);

                bar = new BarTop(context);
                bar.setAnimation(anim);
                break;
            case BOTTOM:
                anim = AnimationUtils.makeInChildBottomAnimation(context);
                anim.setDuration(500);

                bar = new BarBottom(context);
                bar.setAnimation(anim);

                break;
            case LEVEL:
                anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500);
                set = new AnimationSet(true);
                set.addAnimation(anim);

                bar = new BarLevel(context);
                bar.setAnimation(anim);
                break;
            default:
                throw new IllegalArgumentException();
        }

        return bar;
    }

    public static Flyer createFlyer(Context context) {
        return new Flyer(context);
    }

    public static Flyer createFlyer(Context context, int containerFooterId) {
        // The container is found through the activity behind the context, and all its children are
        // removed, so any earlier flyer in it is replaced.
        ViewGroup view = (ViewGroup) ResourceHelper.getActivity(context).findViewById(containerFooterId);
        view.removeAllViews();
        return Flyer.createFlyer(context, view);
    }

    public static FlyerCard createFlyerCard(Context context, int containerFooterId) {
        ViewGroup view = (ViewGroup) ResourceHelper.getActivity(context).findViewById(containerFooterId);
        view.removeAllViews();
        FlyerCard flyer = new FlyerCard(context, view);

        // Fills the container in both directions with a layout weight of 17.
        view.addView(flyer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17.f));

        return flyer;
    }

    public static void sendPoints(int sum, int country) {
        // Sent with a null third argument, so the caller gets no result callback.
        EventBus.getInstance().sendPoints(sum, country, null);
    }

    /**
     * summary earnings points.
     */
    public static int getPoints() {
        EventBus.getInstance();
        return EventBus.getPoints();
    }

    public static boolean isAuthorized() {
        return AuthService.getInstance().isAuthorized();
    }

    public static void sendMoneyStatistics(String description, double value) {
        EventBus.getInstance().sendMoneyStatistics(description, value, null);
    }

    public static void displaySdkHomeScreen(Context ctx) {
        // When EventBus is not available, a long toast with the string resource
        // "toast_cant_connect_to_zee" is shown instead of opening the activity.
        if (EventBus.getInstance().isAvailable()) {
            Intent intent = new Intent(ctx, TelbeVioActivity.class);
            ctx.startActivity(intent);
        } else {
            Toast.makeText(ctx, ResourceHelper.getString(ctx, "toast_cant_connect_to_zee"), Toast.LENGTH_LONG).show();
        }
    }

    public static Class<?> getEntryActivityClass() {
        return FeaturedOffersActivity.class;
    }
}
