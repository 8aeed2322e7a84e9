/*
 * Builds the intents that drive RenameService and tells the UI when a renaming run ends. A start
 * goes through startService with the running flag true and a rule id, or ALL_RULES (-1) when no
 * single rule is given. A stop is handed out as a PendingIntent with the running flag false. The
 * service side passes its counters to sendBroadcastToActivity, which turns them into a localized
 * summary and broadcasts it inside this app's package.
 */
package co.prilevia.secco.renamemyfiles.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import co.prilevia.secco.renamemyfiles.R;
import co.prilevia.secco.renamemyfiles.datamodel.RenameServiceData;

public class ServiceController {
    private static final String CLASS_NAME = "ServiceController ";

    /**
     * Extra keys written into the service intents here; they are package-private so other classes
     * in this package can use the same names.
     */
    static final String PARAM_IS_RUNNING = "PARAM_IS_RUNNING";
    static final String PARAM_RULE_ID = "PARAM_RULE_ID";
    public static final String PARAM_NOTIFICATION_TEXT = "PARAM_NOTIFICATION_TEXT";

    /**
     * Rule id sent when the whole rule set is meant, both by the one-argument serviceStart and by
     * the stop intent.
     */
    static final int ALL_RULES = -1;
    static final boolean RUNNING = true;

    // start service
    public static void serviceStart(Context context) {
        serviceStart(context, ALL_RULES);
    }

    public static void serviceStart(Context context, int ruleId) {
        Log.d("RenameMyFiles", CLASS_NAME + "serviceStart ruleId " + ruleId);
        sendRunningBroadcastToService(context, ruleId);
    }

    static PendingIntent serviceStopIntent(Context context) {
        Log.d("RenameMyFiles", CLASS_NAME + "serviceStopIntent");

        Intent serviceIntent = new Intent(context, RenameService.class);
        serviceIntent.putExtra(PARAM_IS_RUNNING, !RUNNING);
        serviceIntent.putExtra(PARAM_RULE_ID, ALL_RULES);
        PendingIntent intent;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // there. Request code 0 with FLAG_UPDATE_CURRENT makes each call refresh the extras of the
        // same PendingIntent instead of creating a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            intent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return intent;
    }

    private static void sendRunningBroadcastToService(Context context, int ruleId) {
        Log.d("RenameMyFiles", CLASS_NAME + "sendBroadcastToService ruleId " + ruleId);
        Intent serviceIntent = new Intent(context, RenameService.class);
        serviceIntent.putExtra(PARAM_IS_RUNNING, RUNNING);
        serviceIntent.putExtra(PARAM_RULE_ID, ruleId);
        context.startService(serviceIntent);
    }

    static void sendBroadcastToActivity(Service context, RenameServiceData serviceData) {
        Log.d("RenameMyFiles", CLASS_NAME + "sendBroadcastToActivity");

        String message;
        // The longer text is chosen only when some rules had no usable folder, and that count
        // fills its fourth argument; otherwise the three counts fill the shorter text.
        if (serviceData.counterNoFolder > 0) {
            message = context.getString(
                    R.string.notification_service_finished_invalid_folders,
                    serviceData.totalActiveRules,
                    serviceData.counterRenamed,
                    serviceData.counterNotRenamed,
                    serviceData.counterNoFolder);
        } else {
            message = context.getString(
                    R.string.notification_service_finished,
                    serviceData.totalActiveRules,
                    serviceData.counterRenamed,
                    serviceData.counterNotRenamed);
        }

        Intent intent = new Intent("co.prilevia.secco.renamemyfiles");
        intent.setPackage("co.prilevia.secco.renamemyfiles");
        intent.putExtra(PARAM_NOTIFICATION_TEXT, message);
        intent.setPackage(context.getPackageName());
        // A failed broadcast is only logged, so the caller finishing its run is not interrupted by
        // it.
        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException e) {
            Log.e("RenameMyFiles", CLASS_NAME + "sendBroadcastToActivity " + e.getMessage());
            e.printStackTrace();
        }

    }
}
