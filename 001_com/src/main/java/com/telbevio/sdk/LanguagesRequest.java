package com.telbevio.sdk;

/**
 * The languages the user may pick.
 */
public final class LanguagesRequest extends Request2 {
    public LanguagesRequest() {
        super(GenericResponse.class);
    }
}
