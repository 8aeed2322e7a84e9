/*
 * Reschedules the reminder alarm through AlarmUtils.resetAlarm for every broadcast it gets, except
 * package added or replaced broadcasts about other apps.
 */
package co.prilevia.secco.renamemyfiles.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(Constants.TAG, "BootReceiver.onReceive " + intent.getAction());

        // These broadcasts can arrive for any package, so the data URI's package name is compared
        // with this app's.
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {

            if (intent.getData() != null && intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {

                AlarmUtils.resetAlarm(context);
            }

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                "android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction()) ||
                Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {


            AlarmUtils.resetAlarm(context);


        } else {

            // Any other action also resets the alarm.
            AlarmUtils.resetAlarm(context);
        }
    }
}
