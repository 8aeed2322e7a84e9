/*
 * Reads the app's settings from the default SharedPreferences, each getter looking up its key from
 * string resources and falling back to a default that is also a string resource. Numeric settings
 * are stored as strings and parsed into ints on every call, and boolean defaults are parsed from
 * resource text. Nothing is cached, so each call reflects the current stored value. Most getters
 * also log what they read.
 */
package co.prilevia.secco.renamemyfiles.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import co.prilevia.secco.renamemyfiles.R;

public class PreferencesInterface {
    /**
     * Log prefix that ends in a space so the method name that follows stays separated in log
     * lines.
     */
    private static final String CLASS_NAME = "PreferencesInterface ";

    /**
     * The stored value and the resource default must be integer strings, because Integer.parseInt
     * throws NumberFormatException for anything else and this method does not catch it.
     */
    public static int getApplicationTheme(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String themeModeString = sharedPref.getString(context.getString(R.string.settings_application_theme_key), context.getString(R.string.settings_application_theme_default));
        Log.d("RenameMyFiles", CLASS_NAME + "getApplicationTheme " + themeModeString);
        return Integer.parseInt(themeModeString);
    }

    /**
     * Boolean.parseBoolean yields true only for the text "true" in any letter case, so any other
     * default text is read as false.
     */
    public static boolean getShowInactiveRules(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showInactiveRules = sharedPref.getBoolean(context.getString(R.string.settings_show_inactive_rules_key), Boolean.parseBoolean(context.getString(R.string.settings_show_inactive_rules_default)));
        Log.d("RenameMyFiles", CLASS_NAME + "getShowInactiveRules " + showInactiveRules);
        return showInactiveRules;
    }

    /**
     * Parsed the same way as the theme, so a non-integer stored string throws here too.
     */
    public static int getRulesOrderBy(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String orderByString = sharedPref.getString(context.getString(R.string.settings_order_by_key), context.getString(R.string.settings_order_by_default));
        Log.d("RenameMyFiles", CLASS_NAME + "getRulesOrderBy " + orderByString);
        return Integer.parseInt(orderByString);
    }

    /**
     * Decides whether a notification is shown even when a run renamed no files; the default is
     * parsed from resource text like the other booleans.
     */
    public static boolean getShowNotificationEvenIfZeroFilesRenamed(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showNotificationEvenIfZeroFilesRenamed = sharedPref.getBoolean(context.getString(R.string.settings_show_notification_if_no_files_renamed_key), Boolean.parseBoolean(context.getString(R.string.settings_show_notification_if_no_files_renamed_default)));
        Log.d("RenameMyFiles", CLASS_NAME + "getShowNotificationEvenIfZeroFilesRenamed " + showNotificationEvenIfZeroFilesRenamed);
        return showNotificationEvenIfZeroFilesRenamed;
    }

    /**
     * Unlike most getters, neither this nor getReminderTime logs its value.
     */
    public static boolean isReminder(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(context.getString(R.string.settings_schedule_needed_key), Boolean.parseBoolean(context.getString(R.string.settings_schedule_needed_default)));
    }

    /**
     * Returns the raw stored string without parsing, so callers must interpret its format.
     */
    public static String getReminderTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(context.getString(R.string.settings_schedule_time_key), context.getString(R.string.settings_schedule_time_default));

    }

    /**
     * The setting holds hours as a decimal string and is returned as whole minutes, for example
     * "1.5" becomes 90 and "0.25" becomes 15.
     */
    public static int getFrequencyMinutes(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String frequencyHoursString = sharedPref.getString(context.getString(R.string.settings_frequency_hours_key), context.getString(R.string.settings_frequency_hours_default));
        int frequency;
        try {
            //convert hours to minutes
            frequency = (int) Math.round(Double.parseDouble(frequencyHoursString) * 60);
            Log.d("RenameMyFiles", CLASS_NAME + "getFrequencyMinutes " + frequency);
        } catch (NumberFormatException e) {
            //fall back to the default value
            return (int) Math.round(Double.parseDouble(context.getString(R.string.settings_frequency_hours_default)) * 60);
        }
        return frequency;
    }

    public static boolean getEnableErrorLogging(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enable = sharedPref.getBoolean(context.getString(R.string.pref_enable_error_logging_key), Boolean.parseBoolean(context.getString(R.string.pref_enable_error_logging_default)));
        Log.d("RenameMyFiles", CLASS_NAME + "getEnableErrorLogging: " + enable);
        return enable;
    }
}
