package co.prilevia.secco.commons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import co.prilevia.secco.renamemyfiles.R;

/**
 * Stores a time as "HH:mm" and shows it as the summary in the device's 12- or 24-hour style.
 */
public class TimePreferenceV7 extends DialogPreference {
    private String mTime;

    public TimePreferenceV7(Context context) {
        this(context, null);
    }

    public TimePreferenceV7(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public TimePreferenceV7(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, defStyleAttr);
    }

    public TimePreferenceV7(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setPositiveButtonText(R.string.time_preference_dialog_set);
        setNegativeButtonText(R.string.time_preference_dialog_cancel);
    }

    /**
     * Returns the time as a string, encoded as "HH:mm".
     * `hour` is zero-padded, and 24-hour time is used.
     * The device's preferred 12- or 24-hour time is not used.
     * <p/>
     * This should only be used for persisting values associated with this preference.
     *
     * @return The time (as a string)
     */
    String getTime() {
        return mTime;
    }

    /**
     * Set the time for this preference.
     * The time string must be in the format "HH:mm",
     * where `hour` is zero-padded, and 24-hour time is used.
     * The device's preferred 12- or 24-hour time is not used.
     * <p/>
     * A formatted version of this string will also be shown in the Settings screen.
     *
     * @param time The time, as a string in the format "HH:mm" (where `hour` is zero-padded, and 24-hour time is used).
     */
    void setTime(String time) {
        // Every set updates the summary and persists, so setting the initial value also writes it
        // back to storage.
        mTime = time;
        setSummary(wellFormattedTime(mTime));
        // Save the value
        persistString(mTime);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring with no default, the persisted value is read, falling back to the
        // resource default. Any non-null default is used as given.
        String timeString = restoreValue ?
                defaultValue == null ? getPersistedString(getContext().getString(R.string.settings_schedule_time_default)) : defaultValue.toString()
                : defaultValue.toString();
        setTime(timeString);
    }

    /**
     * This is for display only; the stored value stays 24-hour. For example, "13:05" shows as
     * "01:05 PM", "00:30" as "12:30 AM" and "12:00" as "12:00 PM".
     */
    private String wellFormattedTime(String time) {
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getContext());
        int hours = TimePreferenceUtils.getHour(time);
        int minutes = TimePreferenceUtils.getMinute(time);

        if (is24HourFormat) {
            return ((hours < 10 ? "0" : "") + hours) + ":" + ((minutes < 10 ? "0" : "") + minutes);
        } else {
            // Hours 0 and 12 both give 0 here, hence the "12".
            int pmHours = hours % 12;
            return (pmHours == 0 ? "12" : ((pmHours < 10 ? "0" : "") + pmHours)) + ":" + ((minutes < 10 ? "0" : "") + minutes) + " " + ((hours >= 12) ? "PM" : "AM");
        }
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.pref_dialog_time;
    }
}
