/*
 * Decides when to ask for a store rating from three values kept in the "RateThisApp" preferences
 * file: the time of the first counted launch, a launch count and an answered flag. init must run
 * before showRateDialogIfNeeded, which reads config's fields with no null check. Each onCreate
 * call adds one launch. The dialog shows only when both thresholds are met and no answer has been
 * stored.
 */
package co.prilevia.secco.commons;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import co.prilevia.secco.renamemyfiles.R;

/**
 * Asks once for a store rating: onCreate keeps the first launch date and counts launches; when
 * both the days and the launches of the config are reached, and until the user has answered,
 * showRateDialogIfNeeded shows a dialog that opens the app's store page or just closes.
 */
public class RateThisApp {
    private static final String PREFERENCES = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "installDate";
    private static final String KEY_LAUNCH_TIMES = "launchTimes";
    private static final String KEY_ANSWERED = "answered";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Static and shared by every caller, so the last init wins; until init runs it is null.
     */
    private static Config config;

    public static class Config {
        private final int installDays;
        private final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void onCreate(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The install time is written only on the first call; later calls keep it, so days are
        // counted from the first launch.
        if (!preferences.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        // A missing count reads as 0, so the first call stores 1.
        editor.putInt(KEY_LAUNCH_TIMES, preferences.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Integer division truncates to whole days: 2.9 days gives 2. With no stored install time
        // the default is now, giving 0 days.
        long installedDays = (System.currentTimeMillis() - preferences.getLong(KEY_INSTALL_DATE, System.currentTimeMillis())) / DAY_MILLIS;
        // Any one condition stops the dialog. With Config(3, 5), 4 days and 4 launches, the launch
        // check returns early.
        if (preferences.getBoolean(KEY_ANSWERED, false)
                || installedDays < config.installDays
                || preferences.getInt(KEY_LAUNCH_TIMES, 0) < config.launchTimes) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_ok, (dialog, which) -> {
                    // Both buttons store the answer, so the dialog does not come back after
                    // either. Closing it without a button stores nothing, so it can show again.
                    setAnswered(context);
                    Utils.visitWebpage(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                })
                .setNegativeButton(R.string.rate_dialog_cancel, (dialog, which) -> setAnswered(context))
                .show();
    }

    private static void setAnswered(Context context) {
        getPreferences(context).edit().putBoolean(KEY_ANSWERED, true).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
