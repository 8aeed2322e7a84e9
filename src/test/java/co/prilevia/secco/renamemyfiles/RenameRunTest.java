/*
 * Runs renames end to end on real files: a run is started from a rule row, from the alarm, or
 * through ServiceController with one rule id, and the requested service is then started by the
 * host. Each run test waits until the rename log shows the run has ended, then checks the folder
 * contents, the sorted result codes, the progress dialog or notifications. One test checks that
 * boot and update broadcasts set the alarm again.
 */
package co.prilevia.secco.renamemyfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.ListView;
import android.widget.TextView;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RenameLog;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;
import co.prilevia.secco.renamemyfiles.reminder.AlarmUtils;
import co.prilevia.secco.renamemyfiles.reminder.BootReceiver;
import co.prilevia.secco.renamemyfiles.service.RenameService;
import co.prilevia.secco.renamemyfiles.service.ServiceController;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Renaming runs: from the rule list to the files on disk, the summary, the notification and the log.
 */
public class RenameRunTest extends AppTestCase {

    /**
     * A run counts as ended once the log holds an entry whose code is above 1001, such as the 1003
     * in the code lists below; an entry with 1001 alone does not end the wait.
     */
    private boolean runFinished() {
        ArrayList<RenameLog> log = DataAccessLogic.getRenameLogList(app);
        return log.stream().anyMatch(entry -> entry.getRenameResultCode() > 1001);
    }

    @Test
    public void runFromTheRuleListRenamesAndShowsSummaryAndLog() throws Exception {
        // IMG_1 can become photo_1, but IMG_2 would become photo_2, which already exists, so only
        // one file gets renamed.
        File dcim = folder("DCIM", "IMG_1.jpg", "IMG_2.jpg", "photo_2.jpg");
        saveRule("Photos", "DCIM", "IMG_", "photo_");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.rule_list);

        row(list, 0).findViewById(R.id.element_rule_button_run).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The run button shows the progress dialog and requests the service, and the host has to
        // start that service for the run to happen.
        AppHost.startRequestedService();
        AppHost.waitFor(() -> !progress.isShowing());

        assertEquals(app.getString(R.string.notification_service_finished, 1, 1, 1), dialogText(android.R.id.message));
        assertTrue(new File(dcim, "photo_1.jpg").exists());
        assertTrue(new File(dcim, "IMG_2.jpg").exists());

        activity.findViewById(R.id.main_tab_log).performClick();
        ListView log = activity.findViewById(R.id.fileGridView);
        // Of the four log entries, the renamed line uses the theme's text colour and the line for
        // the existing target is shown in red.
        assertEquals(4, log.getCount());
        TextView renamed = null;
        TextView refused = null;
        for (int i = 0; i < log.getCount(); i++) {
            TextView result = row(log, i).findViewById(R.id.list_element_file_bottom_right);
            if (result.getText().toString().equals(app.getString(R.string.list_element_file_rename_log_ok, "photo_1.jpg"))) {
                renamed = result;
            } else if (result.getText().toString().equals(app.getString(R.string.list_element_file_rename_log_error1, "photo_2.jpg"))) {
                refused = result;
            }
        }
        assertEquals(app.getColor(R.color.lightThemeTextColor), renamed.getCurrentTextColor());
        assertEquals(app.getColor(android.R.color.holo_red_dark), refused.getCurrentTextColor());
    }

    @Test
    public void runEndingWhileThePageIsPausedClosesTheProgressOnResume() throws Exception {
        folder("DCIM", "IMG_1.jpg");
        saveRule("Photos", "DCIM", "IMG_", "photo_");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.rule_list);
        row(list, 0).findViewById(R.id.element_rule_button_run).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();

        // The run ends while the activity is paused; the dialog stays open during the pause and
        // closes only on resume.
        controller.pause();
        AppHost.startRequestedService();
        AppHost.waitFor(this::runFinished);
        assertTrue(progress.isShowing());
        controller.resume();
        assertFalse(progress.isShowing());
    }

    /**
     * Result codes of all log entries, sorted so the assertions do not depend on the order in
     * which files were renamed.
     */
    private List<Integer> codes() {
        return DataAccessLogic.getRenameLogList(app).stream().map(RenameLog::getRenameResultCode).sorted().collect(Collectors.toList());
    }

    private static List<String> names(File folder) {
        return Arrays.stream(folder.list()).sorted().collect(Collectors.toList());
    }

    private void scheduleOn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_schedule_needed_key), true).apply();
    }

    @Test
    public void scheduledRunRenamesWithEveryActiveRuleAndLogsEachOutcome() throws Exception {
        File folder = folder("D", "old1.txt", "new1.txt", "old2.txt", "old3.txt", "CASE.txt", "Same.txt");
        // new2.txt is created as a folder, so old2.txt has a target that exists but is not a file.
        new File(folder, "new2.txt").mkdir();
        saveRule("literal", "D", "old", "new");
        RuleBO letterCase = saveRule("case", "D", "case", "case");
        letterCase.setIgnoreCase(true);
        DataAccessLogic.saveRule(app, letterCase);
        RuleBO same = saveRule("same", "D", "same", "Same");
        same.setIgnoreCase(true);
        DataAccessLogic.saveRule(app, same);
        // Neither the rule for a missing folder nor the inactive rule may touch any file; the
        // inactive rule would otherwise turn new names back into old ones.
        saveRule("lost", "Missing", "a", "b");
        RuleBO inactive = saveRule("inactive", "D", "new", "old");
        inactive.setActive(false);
        DataAccessLogic.saveRule(app, inactive);
        scheduleOn();
        AlarmUtils.resetAlarm(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        // Firing the alarm has to leave a next alarm scheduled and request the service with rule
        // id -1, where the other tests pass the single id 1.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.waitFor(() -> true);
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertEquals(-1, AppHost.startRequestedService().getIntent().getIntExtra("PARAM_RULE_ID", 0));
        AppHost.waitFor(this::runFinished);

        // old3 became new3, CASE became case because ignoreCase matched it, and Same stayed
        // because its replacement gives the same name; old1 and old2 stayed because new1 and new2
        // exist, one as a file and one as a folder, and together they produce codes 1 and 3.
        assertEquals(Arrays.asList("Same.txt", "case.txt", "new1.txt", "new2.txt", "new3.txt", "old1.txt", "old2.txt"), names(folder));
        // 0 no change needed, 1 target exists, 3 rename refused, -1 renamed (one only in letter case)
        assertEquals(Arrays.asList(-1, -1, 0, 1, 3, 1001, 1003), codes());
        Notification summary = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_service_finished_invalid_folders, 4, 2, 2, 1),
                summary.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void overwriteDeletesTheTargetOrLogsWhenItCannot() throws Exception {
        File folder = folder("D", "old1.txt", "new1.txt", "old4.txt", "New4.txt");
        RuleBO rule = saveRule("literal", "D", "old", "new");
        rule.setOverwriteFiles(true);
        DataAccessLogic.saveRule(app, rule);
        // The target's time is set far in the past, so a later time on new1.txt afterwards shows
        // it is the renamed file and not the old target.
        new File(folder, "new1.txt").setLastModified(1000);

        ServiceController.serviceStart(app, 1);
        AppHost.startRequestedService();
        AppHost.waitFor(this::runFinished);
        // old4.txt would become new4.txt, which differs from New4.txt only in case; neither file
        // changes, and that attempt is logged with 2.
        assertEquals(Arrays.asList("New4.txt", "new1.txt", "old4.txt"), names(folder));
        assertTrue(new File(folder, "new1.txt").lastModified() > 1000);
        // -1 renamed over the deleted target, 2 target not deleted
        assertEquals(Arrays.asList(-1, 2, 1001, 1003), codes());
    }

    @Test
    public void stopFromTheNotificationEndsTheRun() throws Exception {
        folder("D", "old1.txt");
        saveRule("literal", "D", "old", "new");
        ServiceController.serviceStart(app, 1);
        org.robolectric.android.controller.ServiceController<RenameService> service = AppHost.startRequestedService();
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.stop_button), running.actions[0].title);

        // The stop action's pending intent is unwrapped and delivered as a new start command,
        // which has to make the service stop itself while the run still ends in the log.
        Intent stop = shadowOf(running.actions[0].actionIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        AppHost.waitFor(this::runFinished);
    }

    @Test
    public void bootAndOwnPackageReplacedSetTheAlarmAgain() throws Exception {
        scheduleOn();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.waitFor(() -> true);
        // getNextScheduledAlarm removes the alarm it returns, so each non-null check shows that
        // the broadcast just before it set the alarm again, and the null after the other package's
        // update shows that nothing was set.
        assertNotNull(alarms.getNextScheduledAlarm());
        app.sendBroadcast(new Intent("android.intent.action.MY_PACKAGE_REPLACED"));
        AppHost.waitFor(() -> true);
        assertNotNull(alarms.getNextScheduledAlarm());
        // the host here matches no data scheme in manifest filters: the receiver is called as a device would
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
        assertNull(alarms.getNextScheduledAlarm());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void runRenamingNothingNotifiesOnlyWhenTheSettingAsks() throws Exception {
        folder("D", "a.txt");
        saveRule("literal", "D", "old", "new");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (boolean asked : new boolean[]{false, true}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean(app.getString(R.string.settings_show_notification_if_no_files_renamed_key), asked).apply();
            // The log is cleared before each run so runFinished waits for this run's entry and not
            // the one left by the previous run.
            DataAccessLogic.deleteAllRenameLogList(app);
            ServiceController.serviceStart(app, 1);
            AppHost.startRequestedService();
            AppHost.waitFor(this::runFinished);
            // No file contains old, so nothing is renamed: there is no notification without the
            // setting and exactly one with it.
            assertEquals(asked, shadowOf(notifications).getAllNotifications().size() == 1);
        }
    }
}
