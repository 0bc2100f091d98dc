package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.Collections;

/**
 * Receives the country list for PersonalActivity and sorts it before use. Countries are sorted
 * with OfferSectionComparator and each country's city list with OfferComparator. The sorted list
 * is stored on the activity, and then the stored country and city ids are selected. The list has
 * to be stored before selectCountry and selectCity run, so the ids are looked up in the new list.
 */
public final class PersonalDataCallback implements ResultCallback {
    private PersonalActivity activity;
    private final DataProvider dataSource;

    public PersonalDataCallback(PersonalActivity personalActivity, DataProvider dataSource) {
        activity = personalActivity;
        this.dataSource = dataSource;
    }

    @Override
    public final void onResult(Object data) {
        // Unchecked cast: data must be an ItemList of Country, or sorting or iterating fails with
        // ClassCastException.
        ItemList<Country> countries = (ItemList<Country>) data;
        Collections.sort(countries, new OfferSectionComparator());
        for (Country country : countries) {
            Collections.sort(country.getCities(), new OfferComparator());
        }
        PersonalActivity.setCountries(activity, countries);
        // The profile's country and city are selected from dataSource.
        PersonalActivity.selectCountry(activity, dataSource.getCountryId());
        PersonalActivity.selectCity(activity, dataSource.getCityId());
    }
}
