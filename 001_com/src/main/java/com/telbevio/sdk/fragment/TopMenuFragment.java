/*
 * Builds the top menu bar in one of two layouts, chosen by Auth.isLoggedIn each time createView
 * runs. The logged-in bar has avatar, name, points, leaderboard and filter buttons; the logged-out
 * bar has register and login buttons and their forms. onCreateView puts the chosen layout inside a
 * FrameLayout root, so refreshMenu can later swap it without replacing the fragment's view. Each
 * layout is inflated once and cached, and the logged-in path sends an ImpressionRequest with a
 * MenuDataCallback over the EventBus every time. Listeners and form callbacks all receive this
 * fragment, and the public setters and show/hide methods act on the views of whichever layout has
 * been built.
 */
package com.telbevio.sdk.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.LeaderboardClickListener;
import com.telbevio.sdk.FilterClickListener;
import com.telbevio.sdk.RegisterClickListener;
import com.telbevio.sdk.LoginClickListener;
import com.telbevio.sdk.LoginCallback;
import com.telbevio.sdk.RegisterCallback;
import com.telbevio.sdk.GetStartedClickListener;
import com.telbevio.sdk.MenuDataCallback;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuMode;
import com.telbevio.sdk.TopMenuListener;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.OnTimeEvent;
import com.telbevio.sdk.IntegrationEvent;
import com.telbevio.sdk.ImpressionRequest;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.Auth;
import com.telbevio.sdk.ui.LoginForm;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.sdk.ui.RegisterForm;

/**
 * TopMenu UI. For communication used EventBus.
 *
 * Behavior depends on whether the user is logged in. Depending on
 * that, the view is switched between the <i>logged out</i> layout and
 * the <i>logged in</i> layout.
 *
 */
public class TopMenuFragment extends Fragment {

    /**
     * Cached layouts are null until first built and then reused across refreshMenu calls, so state
     * set on their views survives a switch between logged-in and logged-out.
     */
    private View loggedOutView = null;
    private View loggedInView = null;

    /**
     * Both layouts share these fields: bindGetStartedButton points them at the get-started views
     * of whichever layout was inflated last.
     */
    private View getStartedTitle = null;
    private Button getStartedButton = null;
    private Button leaderboardButton = null;
    private Button filterButton = null;

    /**
     * nameText, avatarImage, pointsText and pointsLayout exist only after the logged-in layout is
     * built, and loginForm, registerForm and buttonsLayout only after the logged-out one; calling
     * a method that uses them before then fails on null.
     */
    private TextView nameText;

    private LoginForm loginForm;
    private RegisterForm registerForm;
    private PendingImageView avatarImage;
    private LinearLayout buttonsLayout;
    private TextView pointsText;
    private LinearLayout pointsLayout;

    /**
     * Neither field is reassigned in this class, so the logged-out switch always takes the
     * NON_LOGINED case, and the logged-in switch matches none of its cases for LOGINED.
     */
    private LoginState loginState = LoginState.NON_LOGINED;
    private MenuMode menuType = MenuMode.LOGINED;

	/**
	 * A null count is ignored and the previous text stays.
	 */
	public final void setPoints(Integer clicks) {
        if(clicks != null) {
            pointsText.setText(clicks.toString());
        }
    }

    public final void setAvatar(String url) {
        // A null or empty URL shows the bundled "user" drawable instead of loading an image.
        if(url == null || url.isEmpty()) {
            avatarImage.setImageDrawable(getActivity().getResources()
                .getDrawable(ResourceHelper.getResourceId(getActivity(), "drawable", "user")));
        } else {
            avatarImage.setImgUrl(url);
        }
    }

	public final void setName(String name) {
		nameText.setText(name);
	}

    /**
     * Showing one form first hides the other, so at most one is open at a time.
     */
    public final void showLoginPanel() {
        registerForm.hide();
        loginForm.show();
    }

    public final void showRegisterPanel() {
        loginForm.hide();
        registerForm.show();
    }

    public final void hideLoginForm() {
        loginForm.hide();
    }

    public final void hideRegisterForm() {
        registerForm.hide();
    }

    // ================= Static accessors

    public static LoginForm getLoginForm(TopMenuFragment instance) {
        return instance.loginForm;
    }

    public static RegisterForm getRegisterForm(TopMenuFragment instance) {
        return instance.registerForm;
    }

    public static ResultCallback getResultCallback(TopMenuFragment instance) {
        return null;
    }

    public static Context getFragmentContext(TopMenuFragment instance) {
        return instance.getActivity();
    }

    public static TopMenuListener getTopMenuListener(TopMenuFragment instance) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This wrapper stays as the fragment's view for its whole life; refreshMenu empties it and
        // adds the newly chosen layout, so getView keeps returning it.
        FrameLayout root = new FrameLayout(inflater.getContext());
        View layout = createView(inflater, container);
        // inflate with a container but attachToRoot false produces layout params from that
        // container; they are copied to the wrapper so the fragment takes the same space. With a
        // null container there are none, hence the check.
        if(layout.getLayoutParams() != null) {
            root.setLayoutParams(new ViewGroup.LayoutParams(layout.getLayoutParams()));
        }
        root.addView(layout);
        return root;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View layout;

        // Auth is checked on every call, so a refreshMenu after login or logout switches layouts.
        if (Auth.isLoggedIn()) {
            layout = loggedInView;
            if(loggedInView == null) {
                final FragmentActivity context = getActivity();
                loggedInView = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "top_menu_logined"), container, false);
                pointsLayout = (LinearLayout)loggedInView.findViewById(ResourceHelper.getResourceId(context, "id", "topMenuPoints"));
                leaderboardButton = (Button) loggedInView.findViewById(ResourceHelper.getResourceId(context, "id", "topMenuLeaderboardButton"));
                filterButton = (Button)loggedInView.findViewById(ResourceHelper.getResourceId(context, "id", "topMenuFilterButton"));
                pointsText = (TextView)loggedInView.findViewById(ResourceHelper.getResourceId(context, "id", "topMenuPontsText"));
                nameText = (TextView)loggedInView.findViewById(ResourceHelper.getResourceId(context, "id", "topMenuName"));

                // The get-started button starts disabled here; in the logged-in bar only the ENTRY
                // case below enables it again.
                bindGetStartedButton(loggedInView);

                avatarImage = (PendingImageView)loggedInView.findViewById(ResourceHelper.getResourceId(context, "id", "topMenuPersonalImg"));

                leaderboardButton.setOnClickListener(new LeaderboardClickListener(this));

                filterButton.setOnClickListener(new FilterClickListener(this));

                layout = loggedInView;

                // Toggle views
                switch (menuType) {
                case NO_POINTS:
                    if(pointsLayout != null) {
                        pointsLayout.setVisibility(View.GONE);
                    }
                    break;
                case PERSONAL:
                    if(Auth.isLoggedIn()) {
                        filterButton.setVisibility(View.GONE);
                        leaderboardButton.setVisibility(View.GONE);
                        // Centres the points once the leaderboard and filter buttons are gone.
                        pointsLayout.setGravity(Gravity.CENTER);
                        pointsLayout.invalidate();
                    }
                    break;
                case FILTER:
                    if(Auth.isLoggedIn()) {
                        filterButton.setVisibility(View.VISIBLE);
                        leaderboardButton.setVisibility(View.GONE);
                    }
                    break;
                case ENTRY:
                    // ENTRY is the only logged-in mode that shows the get-started title and
                    // enables its button.
                    getStartedTitle.setVisibility(View.VISIBLE);
                    getStartedButton.setEnabled(true);
                    break;
                }
            }

            // Built and sent on every logged-in createView, even when the cached layout is reused,
            // so each refreshMenu asks for fresh menu data.
            ImpressionRequest request = new ImpressionRequest();
            OnTimeEvent onTimeEvent = new OnTimeEvent();
            request.addOnTimeEvent(onTimeEvent);

            IntegrationEvent integrationEvent = new IntegrationEvent();
            request.addIntegrationEvent(integrationEvent);

            // request the data shown in the menu; the callback fills it in
            request.setCallback(new MenuDataCallback(this, onTimeEvent, integrationEvent));
            EventBus.getInstance().send(request);
        } else {
            layout = loggedOutView;
            if(loggedOutView == null) {
                final FragmentActivity context = getActivity();
                loggedOutView = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "top_menu"), container, false);

                // The font is loaded from a file path that ResourceHelper returns, once per
                // inflation of the logged-out layout.
                final Typeface font = Typeface.createFromFile(ResourceHelper.getFontPath(context, "plumbc_b"));

                View registerButton = loggedOutView.findViewById(ResourceHelper.getResourceId(context, "id", "butRegister"));
                // Each label is looked up inside its own button, so the text ids only need to be
                // unique within that button.
                TextView registerText = (TextView) registerButton.findViewById(ResourceHelper.getResourceId(context, "id", "butTextR"));
                registerText.setTypeface(font);

                View loginButton = loggedOutView.findViewById(ResourceHelper.getResourceId(context, "id", "butLogin"));
                TextView loginText = (TextView) loginButton.findViewById(ResourceHelper.getResourceId(context, "id", "butTextL"));
                loginText.setTypeface(font);

                bindGetStartedButton(loggedOutView);

                buttonsLayout = (LinearLayout) loggedOutView.findViewById(ResourceHelper.getResourceId(context, "id", "topMenuButtons"));

                ((TextView) loggedOutView.findViewById(ResourceHelper.getResourceId(context, "id", "topPanelWelcomeText")))
                        .setTypeface(font);

                layout = loggedOutView;

                registerButton.setOnClickListener(new RegisterClickListener(this));

                loginButton.setOnClickListener(new LoginClickListener(this));

                // The forms live inside the logged-out layout, and showLoginPanel,
                // showRegisterPanel and the hide methods depend on them being set here.
                loginForm = (LoginForm) layout.findViewById(ResourceHelper.getResourceId(context, "id", "loginForm"));
                loginForm.setOnLogin(new LoginCallback(this));

                registerForm = (RegisterForm) layout.findViewById(ResourceHelper.getResourceId(context, "id", "registerForm"));
                registerForm.setOnRegister(new RegisterCallback(this));

                // Toggle views
                switch (loginState) {
                case NON_LOGINED:
                    // show the buttons
                    setButtonsVisibility(View.VISIBLE);
                    // NON_LOGINED shows the register and login buttons and enables the get-started
                    // button again after bindGetStartedButton disabled it.
                    getStartedTitle.setVisibility(View.VISIBLE);
                    getStartedButton.setEnabled(true);
                    break;
                case WELCOME:
                    // disable the Get Started button
                    if (getStartedButton != null) {
                        // WELCOME keeps the get-started button disabled and hides the register and
                        // login buttons.
                        getStartedButton.setEnabled(false);
                    }
                    // hide the buttons
                    setButtonsVisibility(View.GONE);
                    break;
                }
            }
        }

        // A cached layout may still sit in a wrapper from an earlier onCreateView. A view can have
        // only one parent, so it is detached here; without this, addView would throw
        // IllegalStateException.
        if(layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }

        return layout;
    }

    // ================= Internals

    private void bindGetStartedButton(View view) {
        final Context context = view.getContext();

        // Overwrites the fields each time a layout is inflated, so they refer only to the
        // get-started views of the most recently built layout.
        getStartedTitle = view.findViewById(ResourceHelper.getResourceId(context, "id", "top_menu_get_started_title"));
        getStartedButton = (Button) view.findViewById(ResourceHelper.getResourceId(context, "id", "topMenuGetStarted"));
        getStartedButton.setOnClickListener(new GetStartedClickListener(this));
        // Disabled by default; the mode switch that follows in createView decides whether to
        // enable it.
        getStartedButton.setEnabled(false);
    }

    private void setButtonsVisibility(int visibility) {
        // buttonsLayout is null until the logged-out layout has been built.
        if(buttonsLayout != null) {
            buttonsLayout.setVisibility(visibility);
        }
    }

    // ================= Public Static

    public static void refreshMenu(TopMenuFragment menuFragment) {
        TelbeVio.sendPoints(0, 0);
        // update UI
        ViewGroup containerView = (ViewGroup) menuFragment.getView();
        containerView.removeAllViews();
        // The wrapper is passed as parent so layout params are generated against it, and the
        // inflater comes from the fragment's own getLayoutInflater.
        View layout = menuFragment.createView(menuFragment.getLayoutInflater(null), containerView);
        containerView.addView(layout);
    }
}
