package co.prilevia.secco.renamemyfiles.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import co.prilevia.secco.commons.TimePreferenceUtils;
import co.prilevia.secco.renamemyfiles.service.ServiceController;
import co.prilevia.secco.renamemyfiles.utils.PreferencesInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AlarmUtils {

    /**
     * Class name for log use
     */
    private static final String CLASS_NAME = "AlarmUtils ";

    /**
     * Cancels any pending alarm before scheduling, so at most one is pending. If the reminder
     * preference is off, none is left.
     */
    public static void resetAlarm(Context context) {

        Log.i(Constants.TAG, CLASS_NAME + "resetAlarm");

        // delete old setting
        if (isAlarm( context)) {

            cancelAlarm(context);

        }

                // set new setting
        if (PreferencesInterface.isReminder( context)) {

            setAlarm(context, getNextRunMillis(context));

        } else {
            Log.d(Constants.TAG, CLASS_NAME + "resetAlarm reminder not needed");
        }


    }


    /**
     * set new alarm
     * reminder at ms
     *
     * @param context app context
     */
    private static void setAlarm(Context context, long ms) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);

        PendingIntent pendingIntent;

        // From Android 12 (S) a PendingIntent must declare its mutability. The two flags are
        // distinct bits, so adding them equals OR-ing them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    getAlarmIntent(context),
                    (PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_MUTABLE)
                    );
        } else {

            pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    getAlarmIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        Log.d(Constants.TAG, CLASS_NAME + "setAlarm millis " + ms);

        if (alarmManager == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // From S, exact alarms need the user's permission. Without it nothing is scheduled, an
            // error is logged and the PendingIntent is released, so isAlarm is false and the next
            // start of the main screen tries again.
            if (alarmManager.canScheduleExactAlarms()) {

                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
                Log.i(Constants.TAG, CLASS_NAME + "setAlarm S setExactAndAllowWhileIdle");
            } else {

                Log.e(Constants.TAG, CLASS_NAME + "setAlarm S setAndAllowWhileIdle NOT ALLOWED NOT SETTING");
                pendingIntent.cancel();
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
            Log.i(Constants.TAG, CLASS_NAME + "setAlarm M  >= 23");
        } else {

            // setExactAndAllowWhileIdle exists only from API 23 (M). Earlier versions use
            // setExact.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
            Log.i(Constants.TAG, CLASS_NAME + "setAlarm KitKat >= 19");
        }

    }


    /**
     * @param context app context
     * @return intent to use for alarm
     */
    private static Intent getAlarmIntent(Context context)
    {

        // Every caller builds the same action, class and request code 0. That lets getBroadcast in
        // setAlarm, cancelAlarm and isAlarm all match the same PendingIntent.
        Intent intent = new Intent ("co.prilevia.secco.renamemyfiles.ALARM_START");
        intent.setClass (context, AlarmReceiver.class);

        return intent;
    }


    /**
     * Remove set notification
     *
     * @param context app context
     */
    private static void cancelAlarm(Context context) {

        Log.d(Constants.TAG, CLASS_NAME + "cancelAlarm");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0,
                getAlarmIntent(context),
                PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager == null) return;

        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

    }


    /**
     * @param context app context
     * @return if reminder alarm is already set
     */
    public static boolean isAlarm(Context context) {

        Intent intent = getAlarmIntent(context);

        // FLAG_NO_CREATE makes getBroadcast return null when no matching PendingIntent exists,
        // instead of creating one, so this call only checks.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);

        boolean alarmUp = (pendingIntent != null);

        Log.i(Constants.TAG, CLASS_NAME + "isAlarm: " + alarmUp);

        return alarmUp;
    }


    /**
     * Something happen:
     * 1. reset alarm
     * 2. start service
     *
     * @param context app context
     */
    static void alarmReceived(Context context) {

        Log.i(Constants.TAG, CLASS_NAME + "alarmReceived()");

        // Exact alarms fire once, so each delivery must schedule the next one.
        resetAlarm(context);

        ServiceController.serviceStart(context);

    }


    /**
     * @param millis time in millis
     * @return a string with formatted time
     */
    private static String formatDate(long millis){

        // Uses the default time zone and locale. Only for logs and display.
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        Date timeDate = cal.getTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(timeDate);
    }


    /**
     * @param context app context
     * @return next millis at that the reminder should be run
     */
    private static long getNextRunMillis(Context context) {

        String time = PreferencesInterface.getReminderTime( context);

        int hours = TimePreferenceUtils.getHour(time);

        int minutes = TimePreferenceUtils.getMinute(time);

        Calendar calendar = GregorianCalendar.getInstance();

        long currentTimeInMillis = calendar.getTimeInMillis();

        Log.d(Constants.TAG, CLASS_NAME + "getNextRunMillis currentMillis " + formatDate(currentTimeInMillis));

        calendar.set(GregorianCalendar.HOUR_OF_DAY, hours);
        calendar.set(GregorianCalendar.MINUTE, minutes);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);

        // Starts from the configured time yesterday, then steps forward by frequency minutes until
        // strictly after now. Example: time 08:00, frequency 60, now 10:30 gives today 11:00. Runs
        // stay aligned to the configured time plus whole multiples of the frequency.
        calendar.add(GregorianCalendar.DATE,-1);

        long newTimeInMillis = calendar.getTimeInMillis();

        Log.d(Constants.TAG, CLASS_NAME + "getNextRunMillis newMillis " + formatDate(newTimeInMillis));

        // frequency must be greater than zero for the loop below to end.
        int frequency = PreferencesInterface.getFrequencyMinutes(context);

        // >= means a time equal to now is pushed one step further, so the alarm is never set for
        // the current instant.
        while  (currentTimeInMillis >= newTimeInMillis) {

            calendar.add(GregorianCalendar.MINUTE, frequency);

            newTimeInMillis = calendar.getTimeInMillis();

            Log.v(Constants.TAG, CLASS_NAME + "getNextRunMillis in loop newMillis " + formatDate(newTimeInMillis));
        }


        Log.d(Constants.TAG, CLASS_NAME + "getNextRunMillis newMillis " + formatDate(newTimeInMillis));

        return newTimeInMillis;

    }


    /**
     * @param context app context
     * @return next millis in readable format
     */
    public static String getNextRunDisplay(Context context)
    {
        // Recomputed from the current preferences and clock on every call.
        return formatDate(getNextRunMillis(context));
    }


    /**
     * onCreate
     *
     * @param context app context
     */
    public static void mainActivityOnCreate(Context context) {

        Log.i(Constants.TAG, CLASS_NAME + "mainActivityOnCreate");

        // on create of main activity
        // if for some reason the alarm is not set, set it again
        if (!AlarmUtils.isAlarm( context)) {

            resetAlarm (context);
        }

    }

}
