package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Offers the countries in a list; the one picked becomes the profile's.
 */
public final class CountryClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final PersonalActivity activity;

    public CountryClickListener(final PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        ItemList<Country> countries = PersonalActivity.getCountries(activity);
        if (countries != null) {
            String[] names = new String[countries.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = countries.get(i).getName();
            }
            new AlertDialog.Builder(activity).setItems(names, this).show();
        }
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        int id = ((Country) PersonalActivity.getCountries(activity).get(which)).getId();
        PersonalActivity.getProfile(activity).setCountryId(id);
        PersonalActivity.selectCountry(activity, id);
    }
}
