/*
 * Checks PreferencesInterface.getFrequencyMinutes and AlarmUtils against times taken from the
 * clock. schedule() writes the needed flag, the HH:mm time and the frequency in hours as a string,
 * and nextDaily() gives the expected next daily run. Alarms are read back from Robolectric's
 * ShadowAlarmManager, whose exact-alarm permission switch is static and must be set back to true.
 */
package co.prilevia.secco.renamemyfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import androidx.preference.PreferenceManager;

import co.prilevia.secco.renamemyfiles.reminder.AlarmReceiver;
import co.prilevia.secco.renamemyfiles.reminder.AlarmUtils;
import co.prilevia.secco.renamemyfiles.utils.PreferencesInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * The schedule: the next run from the time and frequency settings, and the alarm set for it.
 */
public class ScheduleTest extends AppTestCase {

    private static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** Sets the schedule at now plus the minutes and returns that time of day. */
    private LocalTime schedule(boolean needed, int minutesFromNow, String frequencyHours) {
        // Truncated because the preference keeps only HH:mm; a negative offset gives a time
        // already past today.
        LocalTime time = LocalTime.now().plusMinutes(minutesFromNow).truncatedTo(ChronoUnit.MINUTES);
        // commit() writes at once, so AlarmUtils reads the new values on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_schedule_needed_key), needed)
                .putString(app.getString(R.string.settings_schedule_time_key), time.format(DateTimeFormatter.ofPattern("HH:mm")))
                .putString(app.getString(R.string.settings_frequency_hours_key), frequencyHours).commit();
        return time;
    }

    /** The first time after now at that time of day. */
    private static LocalDateTime nextDaily(LocalTime time) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = now.toLocalDate().atTime(time);
        // At 10:00, a time of 10:02 gives today and 09:58 gives tomorrow; a time equal to now also
        // moves to tomorrow.
        return next.isAfter(now) ? next : next.plusDays(1);
    }

    @Test
    public void nextRunFollowsTimeAndFrequency() {
        // No setting and an empty string both give 1440 minutes, and "1.5" hours gives 90.
        assertEquals(24 * 60, PreferencesInterface.getFrequencyMinutes(app));
        schedule(false, 0, "1.5");
        assertEquals(90, PreferencesInterface.getFrequencyMinutes(app));
        schedule(false, 0, "");
        assertEquals(24 * 60, PreferencesInterface.getFrequencyMinutes(app));

        assertEquals(nextDaily(schedule(false, 2, "24")).format(DISPLAY), AlarmUtils.getNextRunDisplay(app));
        assertEquals(nextDaily(schedule(false, -2, "24")).format(DISPLAY), AlarmUtils.getNextRunDisplay(app));

        // every 30 minutes from a time two hours ahead: the runs before it count too
        LocalDateTime before = LocalDateTime.now();
        // For example, at 10:00 with a time of 12:13, the runs fall on 10:13, 10:43 and so on, so
        // the next run is 10:13.
        LocalTime time = schedule(false, 133, "0.5");
        LocalDateTime next = LocalDateTime.parse(AlarmUtils.getNextRunDisplay(app), DISPLAY);
        assertTrue(next + " after " + before, next.isAfter(before));
        assertTrue(next + " within 30 minutes", !next.isAfter(LocalDateTime.now().plusMinutes(30)));
        // between() is negative when the run falls before the set time (10:13 against 12:13 gives
        // -120), and the remainder is still 0.
        assertEquals(next.toString(), 0, ChronoUnit.MINUTES.between(time, next.toLocalTime()) % 30);
    }

    @Test
    public void resetAlarmSetsOneForTheNextRunOnlyWhenNeeded() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        LocalDateTime next = nextDaily(schedule(true, 3, "24"));
        AlarmUtils.resetAlarm(app);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger matches the next run to the millisecond in the system time zone.
        assertEquals(next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        schedule(false, 3, "24");
        // With the flag off, the alarm set above is removed.
        AlarmUtils.resetAlarm(app);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(AlarmUtils.isAlarm(app));

        // without the exact-alarm permission no alarm is left, and the next start tries again
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        schedule(true, 3, "24");
        AlarmUtils.resetAlarm(app);
        assertFalse(AlarmUtils.isAlarm(app));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Turning the permission back on alone sets nothing; the start-up call sets the alarm.
        AlarmUtils.mainActivityOnCreate(app);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
