/*
 * Builds and posts the renaming service's single status notification, using one fixed id for every
 * post and cancel. sendNotification chooses its text from the counters in RenameServiceData. While
 * running, the text shows progress. When finished, it shows a summary, with a variant when some
 * rule folders were missing. While running, the notification is attached to the service through
 * startForeground and carries a Stop action. When finished, the service leaves the foreground
 * state, and the summary is either posted as a plain auto-cancelling notification or removed when
 * there is nothing to report.
 */
package co.prilevia.secco.renamemyfiles.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import co.prilevia.secco.renamemyfiles.MainActivity;
import co.prilevia.secco.renamemyfiles.R;
import co.prilevia.secco.renamemyfiles.datamodel.RenameServiceData;
import co.prilevia.secco.renamemyfiles.utils.PreferencesInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class NotificationUtils {
    private final static String CLASS_NAME = "NotificationUtils ";
    public static final String INTENT_NOTIFICATION = "INTENT_NOTIFICATION";

    /**
     * The same id is used on every call, so each call replaces the previous notification instead
     * of adding a new one. RenameService calls this with isRunning true at each rule start and
     * progress step, and once with false at the end of a run.
     */
    static void sendNotification(Service service, boolean isRunning, RenameServiceData renameServiceData) {

        Log.d("RenameMyFiles", CLASS_NAME+"sendNotification" +
                " isRunning " + isRunning +
                " currentRule " + renameServiceData.currentRule +
                " totalActiveRules " + renameServiceData.totalActiveRules +
                " counterRenamed " + renameServiceData.counterRenamed +
                " counterNotRenamed " + renameServiceData.counterNotRenamed +
                " counterNoFolder " + renameServiceData.counterNoFolder);

        String notificationString;

        if(isRunning) {
            notificationString=service.getString(R.string.notification_service_running,
                    renameServiceData.currentRule,
                    renameServiceData.totalActiveRules,
                    renameServiceData.counterRenamed,
                    renameServiceData.counterNotRenamed);
        } else {
            // counterNoFolder counts rules whose folder was missing; any value above zero switches
            // to the summary string that takes it as a fourth argument.
            if (renameServiceData.counterNoFolder > 0) {
                // There were some folder not found
                notificationString = service.getString(R.string.notification_service_finished_invalid_folders,
                        renameServiceData.totalActiveRules,
                        renameServiceData.counterRenamed,
                        renameServiceData.counterNotRenamed,
                        renameServiceData.counterNoFolder);
            } else {
                // Normal case, with no missing folders
                notificationString = service.getString(R.string.notification_service_finished,
                        renameServiceData.totalActiveRules,
                        renameServiceData.counterRenamed,
                        renameServiceData.counterNotRenamed);
            }
        }

        // Notification when clicked opens the main activity, no other choice possible
        Intent intentNotification = new Intent(service, MainActivity.class);

        PendingIntent pendingIntentNotification;
        // From Android 12 a PendingIntent must state whether it is mutable, and leaving the flag
        // out throws. FLAG_UPDATE_CURRENT makes a later call with the same request code 0 refresh
        // the existing PendingIntent rather than create another one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentNotification = PendingIntent.getActivity(service, 0, intentNotification, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntentNotification = PendingIntent.getActivity(service, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Bitmap icon = BitmapFactory.decodeResource(service.getResources(), co.prilevia.secco.renamemyfiles.R.mipmap.ic_launcher);
        NotificationManager mNM = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        // From Android 8 a notification must belong to a channel. Creating a channel whose id
        // already exists does not add a second one, so doing it on every update is allowed. Low
        // importance, with sound and vibration cleared, keeps the frequent progress updates
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("co.prilevia.secco.renamemyfiles.notification", service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(notificationString);
            channel.setVibrationPattern(null);
            channel.setSound(null, null);
            // Register the channel with the system
            mNM.createNotificationChannel(channel);
            builder = new Notification.Builder(service, "co.prilevia.secco.renamemyfiles.notification");
        } else {
            builder = new Notification.Builder(service);
        }
        builder.setSmallIcon(co.prilevia.secco.renamemyfiles.R.drawable.ic_notification);
        builder.setLargeIcon(icon);
        builder.setContentTitle(service.getString(co.prilevia.secco.renamemyfiles.R.string.app_name));
        builder.setContentIntent(pendingIntentNotification);
        builder.setContentText(notificationString);
        builder.setStyle(new Notification.BigTextStyle().bigText(notificationString));
        builder.setShowWhen(true);
        if (isRunning) {
            // Stop button to cancel the service
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, service.getString(R.string.stop_button), ServiceController.serviceStopIntent(service));
        } else {
            // Cancel notification when touching on it
            builder.setAutoCancel(true);
        }
        // On Android 12 and later the system may delay showing a foreground service notification;
        // this flag asks for it to be shown right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        Notification notification = builder.build();

        // Send the notification.
        if (isRunning) {
            // On Android 10 and later the foreground service type is passed explicitly. If
            // startForeground throws, the same notification is still posted under the shared id,
            // so progress stays visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    service.startForeground(777666555, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } catch (Exception e) {
                    // If the service cannot be started in foreground, a plain notification is shown instead
                    mNM.notify(777666555, notification);
                    Log.d("RenameMyFiles", CLASS_NAME + "sendNotification instead of a foreground one");
                }
            } else {
                // Below Android 10 a failure is only recorded to Crashlytics, and no notification
                // is shown for this update.
                try {
                    service.startForeground(777666555, notification);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else {
            try {
                // Passing true removes the ongoing foreground notification, so the summary posted
                // below under the same id is an ordinary notification that the user can dismiss.
                service.stopForeground(true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            boolean showNotificationEvenIfZeroFilesRenamed = PreferencesInterface.getShowNotificationEvenIfZeroFilesRenamed(service);
            Log.d("RenameMyFiles", CLASS_NAME+"sendNotification finished " +
                    " showIf0 " + showNotificationEvenIfZeroFilesRenamed +
                    " counterRenamed " + renameServiceData.counterRenamed +
                    " counterNotRenamed " + renameServiceData.counterNotRenamed);
            // The summary is shown if anything happened or the user asked for it. With
            // counterRenamed 0, counterNotRenamed 0, counterNoFolder 0 and the preference false,
            // the notification is cancelled; with counterNotRenamed 2 alone it is shown. Files
            // that needed no rename are not part of this test.
            if (renameServiceData.counterRenamed >0 || renameServiceData.counterNotRenamed >0 || showNotificationEvenIfZeroFilesRenamed || renameServiceData.counterNoFolder>0) {
                mNM.notify(777666555, notification);
                Log.d("RenameMyFiles", CLASS_NAME + "sendNotification finished with notification");
            } else {
                // nothing to show, the notification is removed
                cancelNotification(service);
                Log.d("RenameMyFiles", CLASS_NAME+"sendNotification finished without notification");
            }
        }
    }

    /**
     * Removes whatever notification is showing under the shared id. It takes a plain Context, so
     * callers need not be a Service, and it does nothing when the notification service is
     * unavailable.
     */
    public static void cancelNotification(Context context) {
        Log.d("RenameMyFiles", CLASS_NAME + "cancelNotification");
        NotificationManager mNM =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNM == null) {
            return;
        }
        mNM.cancel(777666555);
    }

}
