package com.telbevio.sdk;

/**
 * Saves the user's profile; the reply is the saved profile.
 */
public final class ProfileUpdateRequest extends Request2 {
    public ProfileUpdateRequest() {
        super(GetProfileResponse.class);
    }

    public void setLanguageId(final int id) {
        put("_l", id);
    }

    public void setNick(final String nick) {
        put("uan", nick);
    }

    public void setName(final String name) {
        put("n", name);
    }

    public void setSurname(final String surname) {
        put("sn", surname);
    }

    public void setCountryId(final int id) {
        put("o", id);
    }

    public void setCityId(final int id) {
        put("c", id);
    }

    public void setSex(final int sex) {
        put("g", sex);
    }

    public void setBirthDate(final BirthDate date) {
        put("b", date.getYear() + "-" + date.getMonth() + "-" + date.getDay());
    }

    public void setNotify(final boolean notify) {
        put("f", notify);
    }
}
