/*
 * Registration panel that inflates the register layout, optionally adds social sign-in fragments,
 * and sends an EmailRegisterRequest built either from the typed email or from a profile delivered
 * to onProfileReceived. Both paths go through sendRequest, which shows a loading dialog and passes
 * it with this form to RegisterRequestCallback. Visibility is driven by show and hide with a pair
 * of animations, and isShowing treats a started hide animation as already hidden. The callback
 * stored by setOnRegister is exposed through getOnRegisterListener.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.AppConfig;
import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.EmailRegisterRequest;
import com.telbevio.sdk.LinkUtils;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.ProfileListener;
import com.telbevio.sdk.Request2;
import com.telbevio.sdk.RegisterAnimationListener;
import com.telbevio.sdk.RegisterClickListener;
import com.telbevio.sdk.RegisterExitClickListener;
import com.telbevio.sdk.RegisterRequestCallback;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.TermsClickListener;
import com.telbevio.sdk.UserInfoProvider;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.social.fb.FbFragment;
import com.telbevio.sdk.social.gms.GmsFragment;

import java.util.Arrays;

public class RegisterForm extends LinearLayout implements ProfileListener {
    private EditText emailField;
    private Animation hideAnimation;
    private Animation showAnimation;
    /**
     * Stored here and read through getOnRegisterListener; nothing in this class calls it directly.
     */
    private ResultCallback<Pair<Boolean, String>> onRegisterListener;
    /**
     * Holds the token from the last social profile rather than a typed address; getEmail returns
     * it.
     */
    private String email;


    public static ResultCallback getOnRegisterListener(RegisterForm form) {
        return form.onRegisterListener;
    }

    public RegisterForm(Context context, AttributeSet atrrs) {
        super(context, atrrs);
        initViews(context);
    }


    public RegisterForm(Context context) {
        super(context);
        initViews(context);
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consumes every touch so taps on the form never fall through to views behind it.
        return true;
    }

    private void initViews(Context context)  {
        final LayoutInflater inflater = InflaterFactory.createInflater(context);
        inflater.inflate(
                ResourceHelper.getResourceId(context, "layout", "register"),
                this
        );

        // The social block runs only when the configured feature list contains "social", and it
        // needs the stub and both fragment containers to exist in the register layout.
        if(Arrays.asList(AppConfig.getInstance().features).contains("social")) {
            ViewStub viewStub = (ViewStub) findViewById(
                    ResourceHelper.getResourceId(
                            context,
                            "id",
                            "social_stub"
                    )
            );
            viewStub.inflate();

            // The fragments need a support FragmentActivity, so any other host throws here and the
            // form cannot be constructed.
            if(ResourceHelper.getActivity(context) instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) ResourceHelper.getActivity(context))
                        .getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                GmsFragment gmsFragment = new GmsFragment();
                // Both fragments report profiles back to this form through onProfileReceived.
                gmsFragment.setLoginListener(this);
                fragmentTransaction.replace(
                        ResourceHelper.getResourceId(context, "id", "gms_fragment"),
                        gmsFragment
                );

                FbFragment fbFragment = new FbFragment();
                fbFragment.setLoginListener(this);
                fragmentTransaction.replace(
                        ResourceHelper.getResourceId(context, "id", "fb_fragment"),
                        fbFragment
                );

                // One commit adds both fragments, replacing anything already in those containers.
                fragmentTransaction.commit();
            } else {
                throw new IllegalArgumentException("Context should be an FragmentActivity instance");
            }
        }

        // The font is loaded from a file path each time a form is built.
        Typeface buttonFont = Typeface.createFromFile(
                ResourceHelper.getFontPath(
                        context, "plumbc_b"
                )
        );

        Button button = (Button) findViewById(
                ResourceHelper.getResourceId(context, "id", "registerButton")
        );
        button.setTypeface(buttonFont);
        button.setOnClickListener(new RegisterClickListener(this));

        button = (Button) findViewById(
                ResourceHelper.getResourceId(context, "id", "registerExitButton")
        );
        button.setOnClickListener(new RegisterExitClickListener(this));

        showAnimation = ResourceHelper.createShowAnimation();
        hideAnimation = ResourceHelper.createHideAnimation();
        // Only the hide animation has a listener, so what happens when hiding ends is decided by
        // RegisterAnimationListener.
        hideAnimation.setAnimationListener(new RegisterAnimationListener(this));
        emailField = (EditText) findViewById(
                ResourceHelper.getResourceId(
                        context, "id", "registerMail"
                )
        );
        TextView textView = (TextView) findViewById(
                ResourceHelper.getResourceId(context, "id", "termsOfUse")
        );
        LinkUtils.applyLinks(
                textView,
                new TermsClickListener(this)
        );
        // LinkMovementMethod makes the links applied to the terms text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void show() {
        // Does nothing when already visible, so repeated calls do not restart the animation.
        if (getVisibility() != View.VISIBLE) {
            // Resetting clears the hide animation's started state, which isShowing checks, so a
            // form shown again after hiding reports as showing.
            hideAnimation.reset();
            setVisibility(View.VISIBLE);
            startAnimation(showAnimation);
        }
    }


    public final void hide() {
        // Only starts the animation; this method does not change visibility itself.
        if (getVisibility() == View.VISIBLE)
            startAnimation(hideAnimation);
    }

    public final boolean isShowing() {
        // False as soon as the hide animation has started, even while the form is still on screen
        // during it.
        return getVisibility() == View.VISIBLE && !hideAnimation.hasStarted();
    }

    public void setOnRegister(ResultCallback<Pair<Boolean, String>> callback) {
        onRegisterListener = callback;
    }

    public static void submitEmail(RegisterForm form) {
        // Builds the request from the field's current text as typed.
        form.sendRequest(new EmailRegisterRequest(form.emailField.getText().toString()));
    }

    private void sendRequest(Request2 request) {
        LoadingDialog loadingDialog = LoadingDialog.showLoading(getContext());
        // send reports whether the request was accepted; only then is the dialog left to the
        // callback.
        boolean ok = AuthService.getInstance().send(request, new RegisterRequestCallback(this, loadingDialog));

        if (!ok) {
            // On a false result the dialog is dismissed at once instead of being left to the
            // callback.
            loadingDialog.dismiss();
        }
    }

    public static void hideKeyboard(RegisterForm form) {
        InputMethodManager imm = (InputMethodManager) form.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE
        );
        imm.hideSoftInputFromWindow(form.getApplicationWindowToken(), 0);
    }

    public static String getEmail(RegisterForm form) {
        return form.email;
    }

	@Override
	public final void onProfileReceived(UserInfoProvider userInfoProvider) {
		// Copies the profile's name, parts, gender and avatar onto a request built around the
		// profile's email.
		EmailRegisterRequest request = new EmailRegisterRequest(userInfoProvider.getEmail());
		request.setName(userInfoProvider.getName());
		request.setFirstName(userInfoProvider.getFirstName());
		request.setLastName(userInfoProvider.getLastName());
		request.setGender(userInfoProvider.getGenderType());
		request.setAvatar(userInfoProvider.getAvatar());
		// The token is stored before sending, so getEmail already returns it by the time the
		// callback runs.
		email = userInfoProvider.getToken();
		sendRequest(request);
	}
}
