package com.telbevio.sdk;

import java.io.Serializable;

/**
 * The profile as the personal screen edits it: the user's fields, and the positions of the chosen
 * country, city and language in their lists. Sex is 1 for male, 0 for female, -1 unknown; the
 * birth date is in ms since 1970, null when not given.
 */
public class DataProvider implements Serializable {
    private String nick;
    private String name;
    private String surname;
    private String email;
    private int sex = -1;
    private Long birthDate;
    private boolean notify;
    private int countryId;
    private int cityId;
    private int languageId;
    private int countryIndex;
    private int cityIndex;
    private int languageIndex;

    public String getNick() {
        return nick;
    }

    public void setNick(final String nick) {
        this.nick = nick;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(final String surname) {
        this.surname = surname;
    }

    public String getMail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(final int sex) {
        this.sex = sex;
    }

    public Long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(final long millis) {
        birthDate = millis;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setSubscribed(final boolean notify) {
        this.notify = notify;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(final int id) {
        countryId = id;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(final int id) {
        cityId = id;
    }

    public void setLanguageId(final int id) {
        languageId = id;
    }

    public int getCountryIndex() {
        return countryIndex;
    }

    public void setCountryIndex(final int index) {
        countryIndex = index;
    }

    public void setCityIndex(final int index) {
        cityIndex = index;
    }

    public void setLanguageIndex(final int index) {
        languageIndex = index;
    }
}
