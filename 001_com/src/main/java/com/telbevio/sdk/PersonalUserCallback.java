/*
 * Stores the loaded language list on PersonalActivity and then selects the current language id
 * from LocaleSettings. Storing comes first so the selection can be matched against the new list.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

public final class PersonalUserCallback implements ResultCallback {
    private PersonalActivity activity;

    public PersonalUserCallback(PersonalActivity personalActivity) {
        this.activity = personalActivity;
    }

    @Override
    public final void onResult(Object user) {
        ItemList<Language> languages = (ItemList<Language>) user;
        PersonalActivity.setLanguages(activity, languages);
        PersonalActivity.selectLanguage(activity, LocaleSettings.getInstance().getLanguageId());
    }
}
