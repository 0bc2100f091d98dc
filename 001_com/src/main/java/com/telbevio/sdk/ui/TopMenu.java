/*
 * Top bar that switches between a logged-in and a logged-out layout according to Auth.isLoggedIn
 * each time updateMenu runs. Each layout is inflated and wired once, on first use, then cached and
 * re-added, so menuType and menuMode only shape a layout when it is first built. Views created
 * there, such as the buttons, pointsText and the two forms, stay null until the matching branch
 * has run, so setOnRegister, setOnLogin and setOnFilterClick have no effect before that and the
 * form switching methods need the logged-out layout. loadPoints asks AuthService for points with a
 * PointsCallback bound to this menu, and setPoints writes a value into the points text.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.Auth;
import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.FilterCallbackWrapper;
import com.telbevio.sdk.LeaderboardClickListener;
import com.telbevio.sdk.LoginCallbackWrapper;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuMode;
import com.telbevio.sdk.PointsCallback;
import com.telbevio.sdk.RegisterCallbackWrapper;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.UnloggedLoginClickListener;
import com.telbevio.sdk.UnloggedRegisterClickListener;
import com.telbevio.sdk.locale.InflaterFactory;

public class TopMenu extends LinearLayout {
    private View unloggedView;
    private View loggedView;
    private TextView pointsText;
    private LinearLayout buttonsContainer;
    private Button filterButton;
    private Button leaderboardButton;
    private LinearLayout pointsLayout;
    private LayoutInflater inflater;
    private LoginForm loginForm;
    private RegisterForm registerForm;
    /**
     * Only read when the logged-out layout is first inflated.
     */
    private LoginState menuType;
    /**
     * Only read when the logged-in layout is first inflated.
     */
    private MenuMode menuMode;

    public static LoginForm getLoginForm(TopMenu menu) {
        return menu.loginForm;
    }

    public static RegisterForm getRegisterForm(TopMenu menu) {
        return menu.registerForm;
    }


    public TopMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Defaults used when setMenuType is never called.
        menuType = LoginState.NON_LOGINED;
        menuMode = MenuMode.LOGINED;

        // Inflation waits for updateMenu, so the constructor builds no children.
        inflater = InflaterFactory.createInflater(context);
    }

    /**
     * Must be called before the first updateMenu of the branch it affects, since a cached layout
     * is not rebuilt.
     */
    public void setMenuType(LoginState loginState, MenuMode menuMode) {
        menuType = loginState;
        this.menuMode = menuMode;
    }

    public final void updateMenu() {
        View menuView;
        // Removes whichever layout was shown before, so only one is ever a child.
        removeAllViews();
        Context context;
        if (Auth.isLoggedIn()) {
            menuView = loggedView;
            if (menuView == null) {
                context = getContext();

                // attachToRoot false gives the view layout params from this parent without adding
                // it; it is added at the end of updateMenu.
                loggedView = inflater.inflate(
                        ResourceHelper.getResourceId(
                                context,
                                "layout",
                                "top_menu_logined"
                        ),
                        this,
                        false
                );

                pointsLayout = (LinearLayout) loggedView.findViewById(
                        ResourceHelper.getResourceId(
                                context,
                                "id",
                                "topMenuPoints"
                        )
                );

                leaderboardButton = (Button) loggedView.findViewById(
                        ResourceHelper.getResourceId(
                                context,
                                "id",
                                "topMenuLeaderboardButton"
                        )
                );

                filterButton = (Button) loggedView.findViewById(
                        ResourceHelper.getResourceId(
                                context,
                                "id",
                                "topMenuFilterButton"
                        )
                );

                pointsText = (TextView) loggedView.findViewById(
                        ResourceHelper.getResourceId(
                                context,
                                "id",
                                "topMenuPontsText"
                        )
                );

                // The leaderboard listener is fixed here; the filter button only gets one through
                // setOnFilterClick.
                leaderboardButton.setOnClickListener(
                        new LeaderboardClickListener(this)
                );

                menuView = loggedView;
                // Applied once: LOGINED keeps the layout as inflated, FILTER shows the filter
                // button and hides the leaderboard, PERSONAL hides both and centres the points,
                // NO_POINTS hides the points block.
                switch (menuMode) {
                    case LOGINED:
                        break;

                    case FILTER:
                        if (Auth.isLoggedIn()) {
                            filterButton.setVisibility(View.VISIBLE);
                            leaderboardButton.setVisibility(View.GONE);
                        }
                        break;

                    case PERSONAL:
                        if (Auth.isLoggedIn()) {
                            filterButton.setVisibility(View.GONE);
                            leaderboardButton.setVisibility(View.GONE);
                            pointsLayout.setGravity(Gravity.CENTER);
                            pointsLayout.invalidate();
                        }
                        break;

                    case NO_POINTS:
                        if (pointsLayout != null) {
                            pointsLayout.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
            }
        } else {
            menuView = unloggedView;
            if (menuView == null) {
                context = getContext();
                unloggedView = inflater.inflate(
                        ResourceHelper.getResourceId(
                                context, "layout", "top_menu"
                        ),
                        this, false
                );
                // The font is applied to the text inside both the register and login buttons.
                Typeface typeface = Typeface.createFromFile(
                        ResourceHelper.getFontPath(
                                context, "plumbc_b"
                        )
                );
                View view = unloggedView.findViewById(
                        ResourceHelper.getResourceId(
                                context, "id", "butRegister"
                        )
                );

                TextView textView = (TextView) view.findViewById(
                        ResourceHelper.getResourceId(
                                context, "id", "butTextR"
                        )
                );

                textView.setTypeface(typeface);
                View loginView = unloggedView.findViewById(
                        ResourceHelper.getResourceId(
                                context, "id", "butLogin"
                        )
                );

                textView = (TextView) loginView.findViewById(
                        ResourceHelper.getResourceId(
                                context, "id", "butTextL"
                        )
                );

                textView.setTypeface(typeface);

                buttonsContainer = (LinearLayout) unloggedView.findViewById(
                        ResourceHelper.getResourceId(
                                context, "id", "topMenuButtons"
                        )
                );

                view.setOnClickListener(
                        new UnloggedRegisterClickListener(this)
                );

                loginView.setOnClickListener(
                        new UnloggedLoginClickListener(this)
                );

                // Both forms belong to the logged-out layout, so loginForm and registerForm exist
                // only after this branch has run once.
                loginForm = (LoginForm) unloggedView.findViewById(
                        ResourceHelper.getResourceId(
                                context, "id", "loginForm"
                        )
                );

                registerForm = (RegisterForm) unloggedView.findViewById(
                        ResourceHelper.getResourceId(
                                context, "id", "registerForm"
                        )
                );

                menuView = unloggedView;
                // Only NON_LOGINED changes anything, making the button row visible; other states
                // leave it as the layout defines it.
                switch (menuType) {
                    case NON_LOGINED:
                        if (buttonsContainer != null) {
                            buttonsContainer.setVisibility(View.VISIBLE);
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        // A cached view may still belong to a parent; detaching it first avoids the exception
        // addView throws for a view that already has one.
        if (menuView.getParent() != null) {
            ((ViewGroup) menuView.getParent()).removeView(menuView);
        }

        addView(menuView);
        invalidate();
    }

    public void setOnRegister(ResultCallback<Pair<Boolean, String>> callback) {
        // Wraps the callback together with this menu; if the register form has not been built yet
        // the call does nothing and a later updateMenu does not apply it.
        if (registerForm != null) {
            registerForm.setOnRegister(
                    new RegisterCallbackWrapper(this, callback)
            );
        }
    }

    public void setOnLogin (ResultCallback<Void> callback) {
        // Same rule as setOnRegister, for the login form.
        if (loginForm != null) {
            loginForm.setOnLogin(
                    new LoginCallbackWrapper(this, callback)
            );
        }
    }

    public void setOnFilterClick(ResultCallback<Void> callback) {
        // filterButton exists only after the logged-in layout has been built.
        if(filterButton != null) {
            filterButton.setOnClickListener(
                    new FilterCallbackWrapper(this, callback)
            );
        }
    }

    public void setPoints(Integer int1) {
        // A null value is ignored; pointsText must already exist, which needs the logged-in
        // layout.
        if(int1 != null) {
            pointsText.setText(int1.toString());
        }
    }

    public final void loadPoints() {
        if (Auth.isLoggedIn()) {
            // Nothing is requested while logged out.
            AuthService.getInstance().requestPoints(new PointsCallback(this));
        }
    }

    public final void switchToLogin() {
        // Needs the logged-out layout; the other form is animated away before this one is shown.
        registerForm.hide();
        loginForm.show();
    }

    public final void switchToRegister() {
        loginForm.hide();
        registerForm.show();
    }

    public final void hideLoginForm() {
        loginForm.hide();
    }

    public final void hideRegisterForm() {
        registerForm.hide();
    }

    public final boolean isFormShowing() {
        // False while either form has not been built yet.
        return registerForm != null &&
                loginForm != null &&
                (registerForm.isShowing() ||
                        loginForm.isShowing());
    }

    public final void hideForms() {
        // Only visible forms are hidden, so a form that is already gone is not animated again.
        if (loginForm != null &&
                loginForm.getVisibility() == View.VISIBLE) {
            loginForm.hide();
        }
        if (registerForm != null &&
                registerForm.getVisibility() == View.VISIBLE) {
            registerForm.hide();
        }
    }
}
