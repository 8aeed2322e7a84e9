/*
 * Receives the reminder alarm broadcast, logs it and hands off to AlarmUtils.alarmReceived, which
 * schedules the next alarm and starts the rename service.
 */
package co.prilevia.secco.renamemyfiles.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(Constants.TAG, "AlarmReceiver.onReceive()");

        AlarmUtils.alarmReceived(context);

    }
}
