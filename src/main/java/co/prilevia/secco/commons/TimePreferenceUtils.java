package co.prilevia.secco.commons;

/**
 * Reads the parts of a time stored as "HH:mm", for example "09:05" gives hour 9 and minute 5.
 */
public class TimePreferenceUtils {
    public static int getHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int getMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }
}
