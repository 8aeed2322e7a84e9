package co.prilevia.secco.renamemyfiles.reminder;

/**
 * Costants needed for alarms and notifications
 */
public class Constants {

    /**
     * Tag for log
     */
    static final String TAG = "RenameMyFiles";
}
