package com.telbevio.sdk;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.Calendar;

/**
 * Offers a date picker at the profile's birth date; the date picked becomes it.
 */
public final class DobClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private final PersonalActivity activity;

    public DobClickListener(final PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        Calendar calendar = Calendar.getInstance();
        Long birthDate = PersonalActivity.getProfile(activity).getBirthDate();
        if (birthDate != null) {
            calendar.setTimeInMillis(birthDate);
        }
        new DatePickerDialog(activity, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        PersonalActivity.getProfile(activity).setBirthDate(calendar.getTimeInMillis());
        PersonalActivity.getDobView(activity).setText(DateFormatter.format(calendar.getTime()));
    }
}
