/*
 * Shows a TimePicker dialog for a TimePreferenceV7, preloading it from the preference's stored
 * "HH:mm" string and writing a new "HH:mm" string back when the user confirms. newInstance stores
 * the preference key in the arguments, which the base class uses to resolve getPreference().
 * onBindDialogView must run before onDialogClosed because it sets mTimePicker, the only state the
 * two share.
 */
package co.prilevia.secco.commons;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import co.prilevia.secco.renamemyfiles.R;

import java.util.Locale;

public class TimePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {
    private TimePicker mTimePicker;

    /**
     * Standard to create new instance.
     */
    public static TimePreferenceDialogFragmentCompat newInstance(String key) {
        final TimePreferenceDialogFragmentCompat fragment = new TimePreferenceDialogFragmentCompat();

        final Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Pads each part to two digits with ASCII digits whatever the device locale, so hour 9 and
     * minute 5 become "09:05", the form TimePreferenceV7 persists.
     */
    private static String formatTime(int hour, int minute) {
        return String.format(Locale.ENGLISH, "%02d", hour) + ":" + String.format(Locale.ENGLISH, "%02d", minute);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        mTimePicker = view.findViewById(R.id.edit);

        // Fails at once when the layout lacks the picker, since onDialogClosed would otherwise
        // dereference a null field.
        if (mTimePicker == null) {
            throw new IllegalStateException("Dialog view must contain a TimePicker with id 'edit'");
        }

        String time = null;

        DialogPreference preference = getPreference();
        if (preference instanceof TimePreferenceV7) {
            TimePreferenceV7 timePreference = (TimePreferenceV7) preference;
            time = timePreference.getTime();
        }

        // With no stored time the picker keeps its own defaults, and its 12/24-hour mode is left
        // unchanged.
        if (time != null) {
            int hours = TimePreferenceUtils.getHour(time);
            int minutes = TimePreferenceUtils.getMinute(time);

            // Only the display follows the device setting; the hour set and read stays 0 to 23, so
            // 14:30 shows as 2:30 PM but is saved as "14:30".
            boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getContext());
            mTimePicker.setIs24HourView(is24HourFormat);

            mTimePicker.setCurrentHour(hours);
            mTimePicker.setCurrentMinute(minutes);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            int hours, minutes;

            // getHour and getMinute exist from API 23; older releases need the getCurrentHour and
            // getCurrentMinute variants, whose boxed Integers are unboxed here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hours = mTimePicker.getHour();
                minutes = mTimePicker.getMinute();
            } else {
                hours = mTimePicker.getCurrentHour();
                minutes = mTimePicker.getCurrentMinute();
            }

            String newTime = formatTime(hours, minutes);

            DialogPreference preference = getPreference();
            // For any other preference type the chosen time is dropped and nothing is saved.
            if (preference instanceof TimePreferenceV7) {
                TimePreferenceV7 timePreference = (TimePreferenceV7) preference;
                // This allows the client to ignore the user value.
                if (timePreference.callChangeListener(newTime)) {
                    // Save the value
                    timePreference.setTime(newTime);
                }
            }
        }
    }
}
