package com.telbevio.sdk;

/**
 * A user as a sign-in service tells it; the birthday is MM/dd/yyyy.
 */
public final class UserProfile implements UserInfoProvider {
    public String email;
    public String name;
    public String firstName;
    public String lastName;
    public String gender;
    public String birthday;
    public String token;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public GenderType getGenderType() {
        return "male".equals(gender) ? GenderType.MALE : "female".equals(gender) ? GenderType.FEMALE : GenderType.UNKNOWN;
    }

    public BirthDate getAvatar() {
        String[] p = birthday == null ? new String[0] : birthday.split("/");
        return p.length == 3 ? new BirthDate(Integer.parseInt(p[2]), Integer.parseInt(p[0]), Integer.parseInt(p[1])) : null;
    }

    public String getToken() {
        return token != null ? token : email;
    }
}
