/*
 * Login panel inflated from the "login" layout with a locale-aware inflater. Its login, exit and
 * forgot buttons are wired to listener objects that each receive the form. show and hide animate
 * the panel, and isShowing treats a started hide animation as already hidden. attemptLogin sends
 * the mail and password fields to AuthService.login, while doLogin posts a LoginRequest on the
 * EventBus; each opens a LoadingDialog and passes it, with the form, to its callback.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.LoginRequest;
import com.telbevio.sdk.LoginButtonListener;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.LoginExitListener;
import com.telbevio.sdk.LoginAnimationListener;
import com.telbevio.sdk.ForgotClickListener;
import com.telbevio.sdk.LoginCallback;
import com.telbevio.sdk.LoginResponseCallback;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.ResultCallback;

public class LoginForm extends LinearLayout {

    /**
     * Set by setOnLogin and handed out, without a type argument, by the static getOnLogin.
     */
    private ResultCallback<Boolean> loginListener;

    private Animation showAnimation;

    private Animation hideAnimation;

    private TextView forgotButton;

    private EditText mailField;

    private EditText passwordField;

    private Button loginButton;

    private Button exitButton;

    public LoginForm(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public LoginForm(Context context) {
        super(context);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return true;
    }

    private void init(Context context) {
        LayoutInflater inflater = InflaterFactory.createInflater(context);
        inflater.inflate(ResourceHelper.getResourceId(context, "layout", "login"), this);
        // The bold typeface is read from a font file path and is applied only to the login button.
        Typeface bTypeface = Typeface.createFromFile(ResourceHelper.getFontPath(context, "plumbc_b"));
        loginButton = (Button) findViewById(ResourceHelper.getResourceId(context, "id", "loginButton"));
        loginButton.setTypeface(bTypeface);

        loginButton.setOnClickListener(new LoginButtonListener(this));
        exitButton = (Button) findViewById(ResourceHelper.getResourceId(context, "id", "loginExitButton"));
        exitButton.setOnClickListener(new LoginExitListener(this));

        mailField = (EditText) findViewById(ResourceHelper.getResourceId(context, "id", "loginMail"));
        passwordField = (EditText) findViewById(ResourceHelper.getResourceId(context, "id", "loginPassword"));

        showAnimation = ResourceHelper.createShowAnimation();
        hideAnimation = ResourceHelper.createHideAnimation();
        // The listener sits on the hide animation; hide itself only starts the animation and never
        // changes visibility.
        hideAnimation.setAnimationListener(new LoginAnimationListener(this));
        
        forgotButton = (TextView) findViewById(ResourceHelper.getResourceId(context, "id", "loginFogetButton"));
        forgotButton.setText(ResourceHelper.getString(context, "login_fogot"));
        forgotButton.setOnClickListener(new ForgotClickListener(this));
    }

    public static void doLogin(LoginForm form) {
        LoginRequest loginRequest = new LoginRequest();
        LoadingDialog dialog = LoadingDialog.create(form.getContext());
        loginRequest.setCallback(new LoginCallback(form, dialog));
        EventBus.getInstance().post(loginRequest);
    }

    public final void show() {
        if (getVisibility() != View.VISIBLE) {
            // Reset clears the hide animation's started state, so isShowing returns true again
            // once shown.
            hideAnimation.reset();
            setVisibility(View.VISIBLE);
            startAnimation(showAnimation);
        }
    }

    public final void hide() {
        if (getVisibility() == View.VISIBLE) {
            startAnimation(hideAnimation);
        }
    }

    public final boolean isShowing() {
        // False as soon as the hide animation has started, even though the view stays VISIBLE
        // while it runs.
        return getVisibility() == View.VISIBLE
                && !hideAnimation.hasStarted();
    }

    public void setOnLogin(ResultCallback<Boolean> onLogin) {
        loginListener = onLogin;
    }

    public static ResultCallback getOnLogin(LoginForm v) {
        return v.loginListener;
    }

    /**
     * Reads both fields' current text as plain strings and passes them on with a callback holding
     * the form and a new loading dialog.
     */
    public final void attemptLogin() {
        LoadingDialog dialog = LoadingDialog.create(getContext());
        AuthService.getInstance().login(mailField.getText().toString(), passwordField.getText().toString(), new LoginResponseCallback(this, dialog));
    }
}
