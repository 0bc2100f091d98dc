package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.List;

/**
 * Offers the cities of the profile's country in a list; the one picked becomes the profile's.
 */
public final class CityClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final PersonalActivity activity;

    public CityClickListener(final PersonalActivity activity) {
        this.activity = activity;
    }

    private List<City> cities() {
        ItemList<Country> countries = PersonalActivity.getCountries(activity);
        return countries == null ? null
                : countries.get(PersonalActivity.getProfile(activity).getCountryIndex()).getCities();
    }

    @Override
    public void onClick(final View v) {
        List<City> cities = cities();
        if (cities != null) {
            String[] names = new String[cities.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = cities.get(i).getName();
            }
            new AlertDialog.Builder(activity).setItems(names, this).show();
        }
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        int id = cities().get(which).getId();
        PersonalActivity.getProfile(activity).setCityId(id);
        PersonalActivity.selectCity(activity, id);
    }
}
