package com.telbevio.sdk;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * The register form goes when its hiding animation ends.
 */
public final class RegisterAnimationListener extends LoginAnimationListener {
    public RegisterAnimationListener(final RegisterForm form) {
        super(form);
    }
}
