/*
 * Base for bars that show one layout for logged-in users and another for logged-out users, and
 * refresh their content when shown or when locale settings change. updateLayout inflates the
 * layout, and registered records which one is in place so onWindowVisibilityChanged can re-inflate
 * after a login or logout. Settings callbacks become messages on the bar's Handler, so
 * refreshContent runs on the handler's thread. Subclasses supply the two layout names and
 * refreshContent. showProfile and showScore fill views that the logged-in layout must contain.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.LocalizedContextWrapper;
import com.telbevio.sdk.LocaleSettings;
import com.telbevio.sdk.SettingsListener;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.SettingsChangedEvent;
import com.telbevio.sdk.GetProfileResponse;
import com.telbevio.sdk.BarClickListener;
import com.telbevio.sdk.BarEventListener;
import com.telbevio.sdk.locale.InflaterFactory;

abstract public class AbstractBar extends UpdatedLayout implements Handler.Callback, SettingsListener {
    /**
     * Codes for message.what in handleMessage; MSG_SHOW_SCORE displays the public score field.
     */
    private static final int MSG_SHOW_SCORE = -91;
    private static final int MSG_SETTINGS_CHANGED = -90;

    /**
     * True when the logged-in layout is the one currently inflated.
     */
    private boolean registered;

    /**
     * Public together with score, so a MSG_SHOW_SCORE message can display a score set from
     * outside; it is created with this bar as its callback.
     */
    public Handler handler;
    public int score = 0;
    private BarEventListener eventListener;

    public AbstractBar(Context context, AttributeSet attrs) {
        // Because of the wrapper, getContext returns the localized wrapper for every later
        // resource and inflater lookup in this bar.
        super(new LocalizedContextWrapper(context), attrs);
        initialize();
        updateLayout();
    }

    public AbstractBar(Context context) {
        super(new LocalizedContextWrapper(context));
        initialize();
        updateLayout();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Work happens only on becoming visible. The layout is swapped if the login state changed
        // while hidden, and the content is then refreshed every time.
        if (visibility == VISIBLE) {
            if (AuthService.getInstance().isLoggedIn() != registered) {
                updateLayout();
            }
            refreshContent();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with onDetachedFromWindow, so the bar gets these events only
        // while attached.
        EventBus.getInstance().register(SettingsChangedEvent.class, eventListener);
        LocaleSettings.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(SettingsChangedEvent.class, eventListener);
        LocaleSettings.getInstance().removeListener(this);
    }

    /***
     * Initialization of internal variables. Called in constructor.
     */
    private void initialize() {
        eventListener = new BarEventListener(this, (byte) 0);

        handler = new Handler(this);

        setOnClickListener(new BarClickListener(this));
    }

    private void updateLayout() {
        // Clears the previous layout so switching states does not stack both layouts.
        removeAllViews();
        Context context = getContext();
        LayoutInflater inflater = InflaterFactory.createInflater(context);
        if (AuthService.getInstance().isLoggedIn()) {
            inflater.inflate(ResourceHelper.getResourceId(context, "layout", getRegisterLayoutName()), this);
            registered = true;
        } else {
            inflater.inflate(ResourceHelper.getResourceId(context, "layout", getUnregisterLayoutName()), this);
            registered = false;
        }
    }

    /***
     * Set data from response to view.
     * @param response Profile data.
     */
    public final void showProfile(GetProfileResponse response) {
        // A null response leaves the views unchanged. Names longer than 8 characters are cut to 8
        // plus an ellipsis, so "abcdefghij" becomes "abcdefgh...". On first use the view's
        // original text is kept in its tag as a format string, so later calls format from that
        // template and not from an already filled-in name.
        if (response != null) {
            TextView nickName = (TextView) findViewById(ResourceHelper.getResourceId(getContext(), "id", "barName"));
            String userAccountName = response.getUserAccountName();
            if (userAccountName.length() > 8) {
                userAccountName = userAccountName.substring(0, 8) + "...";
            }
            if (nickName.getTag() == null) {
                nickName.setTag(nickName.getText().toString());
            }
            nickName.setText(String.format((String) nickName.getTag(), userAccountName));

            showScore(response.getPoints());
        }
    }

    private void showScore(int score) {
        Context context = getContext();
        TextView tvScore = (TextView) findViewById(ResourceHelper.getResourceId(context, "id", "banner_reg_score"));
        String shortScore = ResourceHelper.getString(context, "bar_reg_short_score");
        // The score is passed as a String, so the bar_reg_short_score text needs a %s placeholder;
        // a numeric conversion like %d would make String.format throw.
        tvScore.setText(String.format(shortScore, String.valueOf(score)));
    }

    /***
     * Implementation of {@link android.os.Handler.Callback};
     * perform actions according to incoming messages.
     *
     * @param message Message which raised handler.
     */
    @Override
    public boolean handleMessage(Message message) {
        // Unknown codes return false, so the message counts as unhandled.
        switch (message.what) {
            case MSG_SHOW_SCORE:
                showScore(score);
                return true;
            case MSG_SETTINGS_CHANGED:
                refreshContent();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onSettingChanged() {
        // Posts a message instead of refreshing directly, so the refresh runs on the handler's
        // thread whatever thread reported the change.
        handler.sendEmptyMessage(MSG_SETTINGS_CHANGED);
    }

    @Override
    public final void onSettingCleared() {

    }

    /**
     * Names of layout resources looked up through ResourceHelper; the register layout is used when
     * logged in.
     */
    protected abstract String getUnregisterLayoutName();
    protected abstract String getRegisterLayoutName();
    /**
     * Called on every return to visibility and on each settings change, so it may run many times.
     */
    protected abstract void refreshContent();
}
