/*
 * Records one rename outcome: the rule's name, a result code, the old path, the new file name and
 * a millisecond timestamp. Entries built during a rename take the current time, while DBHandler
 * rebuilds stored entries with their saved timestamp through the package-private constructor.
 * getTime turns the timestamp into a local date-time string, which toString also uses. The static
 * codes split into a success value, per-file error values and run-level progress values.
 */
package co.prilevia.secco.renamemyfiles.datamodel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RenameLog {

    /**
     * Success uses -1, so it cannot collide with the error codes 0 to 3 or with the progress codes
     * from 1001.
     */
    public static final int RENAME_OK = -1;

    //errors

    public static final int RENAME_NOT_NEEDED = 0;
    public static final int RENAME_FAILED_ANOTHER_FILE_EXISTS = 1;
    public static final int RENAME_FAILED_COULDNT_DELETE_EXISTING_FILE = 2;
    public static final int RENAME_FAILED_COULDNT_RENAME_FILE = 3;

    //progress messages

    public static final int RENAME_START = 1001;
    public static final int RENAME_FINISH = 1002;
    public static final int RENAME_FINISH_KO = 1003;

    /**
     * Formats with the default locale and time zone; each instance holds its own formatter.
     */
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final long timestamp;
    private final String ruleName;
    private final int renameResultCode;
    private final String filenameNew;
    private final String filenameOldWithPath;

    /**
     * Both constructors take the old path before the new name, the reverse of the field order.
     */
    RenameLog(long timestamp, String ruleName, int renameResultCode, String filenameOldWithPath, String filenameNew) {
        this.timestamp = timestamp;
        this.ruleName = ruleName;
        this.renameResultCode = renameResultCode;
        this.filenameNew = filenameNew;
        this.filenameOldWithPath = filenameOldWithPath;
    }

    /**
     * Stamps the entry with the current time at creation.
     */
    public RenameLog(String ruleName, int renameResultCode, String filenameOldWithPath, String filenameNew) {
        this.ruleName = ruleName;
        this.renameResultCode = renameResultCode;
        this.filenameNew = filenameNew;
        this.filenameOldWithPath = filenameOldWithPath;
        this.timestamp = System.currentTimeMillis();
    }

    long getTimestamp() {
        return timestamp;
    }

    /**
     * Converts the stored milliseconds through a Calendar and formats the result with the
     * yyyy-MM-dd HH:mm:ss pattern, in 24-hour time.
     */
    public String getTime() {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timestamp);
        return sdfDate.format(cal.getTime());
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getRenameResultCode() {
        return renameResultCode;
    }

    public String getFilenameNew() {
        return filenameNew;
    }

    public String getFilenameOldWithPath() {
        return filenameOldWithPath;
    }

    @Override
    public String toString() {
        return "RenameLog{" +
                "timestamp='" + getTime() + '\'' +
                ", ruleName='" + ruleName + '\'' +
                ", renameResultCode=" + renameResultCode +
                ", filenameOldWithPath='" + filenameOldWithPath + '\'' +
                ", filenameNew='" + filenameNew + '\'' +
                '}';
    }
}
