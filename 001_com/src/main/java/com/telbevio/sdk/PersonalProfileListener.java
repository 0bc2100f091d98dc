package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.Calendar;

/**
 * Handles the profile request for PersonalActivity. On success it copies each response field into
 * the activity's profile, builds a birth date if one is present, and then hands the filled profile
 * to showProfile. On failure it shows the response's error code and message through Navigator with
 * the application context.
 */
public final class PersonalProfileListener implements ProfileCallback {
    private PersonalActivity activity;

    public PersonalProfileListener(PersonalActivity personalActivity) {
        activity = personalActivity;
    }

    @Override
    public final void onSuccess(BaseResponse result) {
        GetProfileResponse response = (GetProfileResponse) result;
        // The mapping from getters to setters is fixed here: for example, surname comes from
        // getStatus and subscribed from isFriend. Changing one side needs checking the other.
        PersonalActivity.getProfile(activity).setName(response.getName());
        PersonalActivity.getProfile(activity).setSurname(response.getStatus());
        PersonalActivity.getProfile(activity).setSubscribed(response.isFriend());
        PersonalActivity.getProfile(activity).setCountryId(response.getOrientation());
        PersonalActivity.getProfile(activity).setCityId(response.getCountryCode());
        PersonalActivity.getProfile(activity).setLanguageId(response.getLength());
        PersonalActivity.getProfile(activity).setEmail(response.getEmail());
        BirthDate hpbd = response.getBalanceDetails();
        // A null birth date leaves the profile's earlier value untouched.
        if (hpbd != null) {
            // Only year, month and day are set, so the hour, minute and second of the current
            // moment remain in the stored millis.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, hpbd.getYear());
            // Calendar months are zero-based, so a response month of 3 becomes index 2, which is
            // March.
            cal.set(Calendar.MONTH, hpbd.getMonth()-1);
            cal.set(Calendar.DAY_OF_MONTH, hpbd.getDay());
            PersonalActivity.getProfile(activity).setBirthDate(cal.getTimeInMillis());
        }
        PersonalActivity.getProfile(activity).setSex(response.getGender());
        activity.showProfile(PersonalActivity.getProfile(activity));
    }

    @Override
    public final void onFailure(BaseResponse result) {
        Navigator.showError(result.getErrorCode(), result.getErrorMessage(), activity.getApplicationContext());
    }
}
