package com.telbevio.sdk;

/**
 * A date by year, month (1-12) and day; as the extra data of an offer it also carries validTo.
 */
public class BirthDate extends Config2 {
    private int year;
    private int month;
    private int day;

    public BirthDate(final int year, final int month, final int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
