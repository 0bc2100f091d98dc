package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Offers the languages in a list; the one picked becomes the SDK's and the profile's.
 */
public final class LanguageClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final PersonalActivity activity;

    public LanguageClickListener(final PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        ItemList<Language> languages = PersonalActivity.getLanguages(activity);
        if (languages != null) {
            String[] names = new String[languages.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = languages.get(i).name;
            }
            new AlertDialog.Builder(activity).setItems(names, this).show();
        }
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        int id = ((Language) PersonalActivity.getLanguages(activity).get(which)).id;
        LocaleSettings.getInstance().setLanguageId(id);
        PersonalActivity.getProfile(activity).setLanguageId(id);
        PersonalActivity.selectLanguage(activity, id);
    }
}
