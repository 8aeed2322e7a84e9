/*
 * Applies the theme stored in preferences to an activity: 1 selects the light style, 2 the dark
 * one, and any other value leaves the activity's current theme unchanged.
 */
package co.prilevia.secco.renamemyfiles.utils;

import android.app.Activity;

import co.prilevia.secco.renamemyfiles.R;

public class DesignUtils {
    public static void setUserTheme(Activity activity) {
        switch (PreferencesInterface.getApplicationTheme(activity)) {
            case 1:  // light
                activity.setTheme(R.style.AppTheme);
                break;
            case 2:  // dark
                activity.setTheme(R.style.AppThemeDark);
                break;
        }
    }
}
