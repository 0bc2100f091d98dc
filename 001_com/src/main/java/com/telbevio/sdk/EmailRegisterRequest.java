package com.telbevio.sdk;

/**
 * Registers the user by e-mail; the reply carries the session (au).
 */
public final class EmailRegisterRequest extends Request2 {
    public EmailRegisterRequest(final String email) {
        super(AuthResponse.class);
        put("e", email);
    }

    public void setName(final String name) {
        put("n", name);
    }

    public void setFirstName(final String name) {
        put("fn", name);
    }

    public void setLastName(final String name) {
        put("ln", name);
    }

    public void setGender(final GenderType gender) {
        put("g", gender.ordinal());
    }

    public void setAvatar(final BirthDate date) {
        if (date != null) {
            put("b", date.getYear() + "-" + date.getMonth() + "-" + date.getDay());
        }
    }
}
