/*
 * Starts MainActivity under Robolectric against folders and rules stored through the AppTestCase
 * helpers, then checks the rule list: its rows, counts and warnings, the popup that toggles or
 * deletes a rule, pull to refresh, the settings that reorder the list, show inactive rules and set
 * the schedule alarm, and the menu items. Counting runs asynchronously, so checks on counts poll
 * through AppHost.waitFor until the expected text appears. The remaining tests check start-up
 * effects driven by stored preferences: crash reporting, the pro recheck and the rate dialog.
 */
package co.prilevia.secco.renamemyfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RenameLog;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;
import co.prilevia.secco.renamemyfiles.datamodel.StatisticsBO;
import co.prilevia.secco.renamemyfiles.reminder.AlarmUtils;
import co.prilevia.secco.renamemyfiles.utils.LoadFilesTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * The main screen from the app's start: the rule list, its rows and popup, the settings that
 * change it, and the menu.
 */
public class MainScreenTest extends AppTestCase {

    /**
     * Runs the activity through create, start and resume so it is visible before the test looks at
     * it.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null while the row at that position does not exist yet, so the waitFor conditions
     * can poll before the list has loaded without failing on a missing view.
     */
    private static String matching(ListView list, int position) {
        View row = row(list, position);
        return row == null ? null : text(row, R.id.element_rule_number_files_matching);
    }

    @Test
    public void startShowsRulesWithCountsAndWarnings() throws Exception {
        // Three files, two of them starting with IMG_, so the Photos row should show 3 in total
        // and 2 matching.
        folder("DCIM", "IMG_1.jpg", "IMG_2.jpg", "note.txt");
        saveRule("Photos", "DCIM", "IMG_", "photo_");
        // saveRule has already stored this rule, so the changed fields only reach the store
        // through the second save; the rule gets an invalid pattern, a filter with two stars and a
        // folder that does not exist, one for each warning checked below.
        RuleBO broken = saveRule("Broken", "Missing", "(", "x");
        broken.setRegex(true);
        broken.setFilenameFilter("a*b*");
        DataAccessLogic.saveRule(app, broken);

        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.rule_list);
        // The test waits until the matching count reads 2, because the other row fields are only
        // checked after counting has finished.
        AppHost.waitFor(() -> "2".equals(matching(list, 0)));

        assertEquals(app.getString(R.string.rule_list_no_schedule), text(activity, R.id.header_info));
        View photos = row(list, 0);
        assertEquals("Photos", text(photos, R.id.element_rule_name));
        assertEquals(app.getString(R.string.list_element_rule_status_active), text(photos, R.id.element_rule_active));
        assertEquals("3", text(photos, R.id.element_rule_number_files_total));
        assertEquals(View.GONE, photos.findViewById(R.id.element_rule_folder_does_not_exist).getVisibility());
        View brokenRow = row(list, 1);
        assertEquals(View.VISIBLE, brokenRow.findViewById(R.id.element_rule_wrong_replace_what_incorrect).getVisibility());
        assertEquals(View.VISIBLE, brokenRow.findViewById(R.id.element_rule_folder_does_not_exist).getVisibility());
        assertEquals(View.VISIBLE, brokenRow.findViewById(R.id.element_rule_wrong_filename_filter_incorrect).getVisibility());
    }

    /**
     * Looks the view up from the activity's content root and hands it to the row-level text
     * helper.
     */
    private static String text(MainActivity activity, int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    @Test
    public void folderSetupDialogWhenNoRuleHasAUsableFolder() {
        // The only rule points at a folder that was never created, and that is what brings up the
        // setup dialog at start.
        saveRule("Lost", "Missing", "a", "b");
        start();
        assertEquals(app.getString(R.string.dialog_folder_setup_needed_text), dialogText(android.R.id.message));
    }

    @Test
    public void pullToRefreshReloadsRulesAndCounts() throws Exception {
        // The schedule is switched on before the start, so the start itself has to set the alarm
        // and show the next run in the header.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_schedule_needed_key), true).apply();
        MainActivity activity = start();
        // the start sets the alarm that the schedule asks for
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertEquals(app.getString(R.string.rule_list_schedule, AlarmUtils.getNextRunDisplay(app)), text(activity, R.id.header_info));
        ListView list = activity.findViewById(R.id.rule_list);
        folder("Music", "a.mp3");
        // This rule is saved after the start, so the list does not show it until the refresh.
        saveRule("Songs", "Music", "a", "b");
        assertNull(row(list, 0));

        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it directly triggers the refresh without a simulated touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        AppHost.waitFor(() -> "1".equals(matching(list, 0)));
    }

    @Test
    public void popupTogglesAndDeletesRules() throws Exception {
        folder("DCIM");
        saveRule("Photos", "DCIM", "a", "b");
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.rule_list);
        // The rule is kept from before the deletion so the counting task at the end can be run for
        // a rule that no longer exists.
        RuleBO photos = DataAccessLogic.getRuleBOByID(app, 1);

        row(list, 0).performClick();
        clickPopupItem(3); // toggle active
        assertFalse(DataAccessLogic.getRuleBOByID(app, 1).isActive());
        assertNull(row(list, 0)); // inactive rules are hidden by default

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_show_inactive_rules_key), true).apply();
        // Clicking the rules tab reloads the list so the changed setting takes effect, and the row
        // then shows the inactive status.
        activity.findViewById(R.id.main_tab_rules).performClick();
        AppHost.waitFor(() -> row(list, 0) != null);
        assertEquals(app.getString(R.string.list_element_rule_status_inactive), text(row(list, 0), R.id.element_rule_active));
        row(list, 0).performClick();
        clickPopupItem(4); // delete
        assertEquals(app.getString(R.string.rule_edit_dialog_message), dialogText(android.R.id.message));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(DataAccessLogic.getRuleBOByID(app, 1));
        assertEquals(app.getString(R.string.rule_edit_dialog_success), ShadowToast.getTextOfLatestToast());
        assertNull(row(list, 0));

        // a count still running for the deleted rule ends
        StatisticsBO[] loaded = new StatisticsBO[1];
        // Constructing the task is all this test does to run it; it only needs onFilesLoaded to
        // arrive with progress 100, which shows that the count for a deleted rule still finishes.
        new LoadFilesTask(app, photos, new LoadFilesTask.LoadFilesCallback() {
            @Override
            public void onFilesLoaded(StatisticsBO statisticsBO) {
                loaded[0] = statisticsBO;
            }

            @Override
            public void onProgress(StatisticsBO statisticsBO) {
            }
        });
        AppHost.waitFor(() -> loaded[0] != null);
        assertEquals(100, loaded[0].getProgress());
    }

    @Test
    public void showingInactiveRulesRedrawsTheListAtOnce() throws Exception {
        folder("A", "x1", "x2");
        // Hidden is saved first, so it takes the first place once inactive rules are shown; it is
        // saved a second time after being made inactive.
        RuleBO hidden = saveRule("Hidden", "A", "x", "y");
        hidden.setActive(false);
        DataAccessLogic.saveRule(app, hidden);
        saveRule("Shown", "A", "x", "y");
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.rule_list);
        AppHost.waitFor(() -> "2".equals(matching(list, 0)));

        activity.findViewById(R.id.main_tab_settings).performClick();
        // Clicking the switch on the preference itself runs its change listener, which is what
        // redraws the list without a tab change.
        PreferenceFragment settings = (PreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
        ((TwoStatePreference) settings.findPreference(app.getString(R.string.settings_show_inactive_rules_key))).performClick();
        AppHost.waitFor(() -> true);

        // the first row now holds the inactive rule, which has no counts yet
        assertEquals("Hidden", text(row(list, 0), R.id.element_rule_name));
        // An empty count rather than null means the row exists but counting has not run for this
        // rule.
        assertEquals("", matching(list, 0));
        assertEquals("Shown", text(row(list, 1), R.id.element_rule_name));
    }

    @Test
    public void settingsChangeTheListAndTheSchedule() throws Exception {
        folder("A");
        saveRule("b rule", "A", "x", "y");
        saveRule("a rule", "A", "x", "y");
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.rule_list);
        // With the default order, b rule, which was saved first, is on top.
        assertEquals("b rule", text(row(list, 0), R.id.element_rule_name));

        activity.findViewById(R.id.main_tab_settings).performClick();
        PreferenceFragment settings = (PreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
        // The theme setting is absent from the page when the pro package is not installed.
        assertNull(settings.findPreference(app.getString(R.string.settings_application_theme_key)));
        ListPreference orderBy = settings.findPreference(app.getString(R.string.settings_order_by_key));
        // Calling the change listener before setValue does the same as a user choice: the value is
        // stored only if the listener accepts it.
        if (orderBy.callChangeListener("3")) {
            orderBy.setValue("3");
        }
        // The stored value 3 is shown as the third entry of the order-by list, which is index 2.
        assertEquals(app.getResources().getStringArray(R.array.settings_order_by_entries)[2], orderBy.getSummary());
        ((TwoStatePreference) settings.findPreference(app.getString(R.string.settings_schedule_needed_key))).performClick();

        // the time dialog stores "HH:mm" and the alarm follows
        settings.onDisplayPreferenceDialog(settings.findPreference(app.getString(R.string.settings_schedule_time_key)));
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The time dialog's picker has the id edit; hour 9 and minute 5 should come back
        // zero-padded as 09:05.
        TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.edit);
        picker.setHour(9);
        picker.setMinute(5);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("09:05", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.settings_schedule_time_key), null));
        assertTrue(settings.findPreference(app.getString(R.string.settings_schedule_time_key)).getSummary().toString().startsWith("09:05"));
        // The next alarm time is read into a calendar to check that it fires at the chosen hour
        // and minute.
        long next = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(next);
        assertEquals(9, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, calendar.get(Calendar.MINUTE));

        activity.findViewById(R.id.main_tab_rules).performClick();
        // Going back to the rules tab reloads the list in the new order, which puts a rule on top.
        AppHost.waitFor(() -> "a rule".equals(text(row(list, 0), R.id.element_rule_name)));
        assertEquals(app.getString(R.string.rule_list_schedule, AlarmUtils.getNextRunDisplay(app)), text(activity, R.id.header_info));

        ((TwoStatePreference) settings.findPreference(app.getString(R.string.settings_schedule_needed_key))).performClick();
        // The second click turns the schedule off, and that has to cancel the alarm.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void proRecheckedOnLaunchBringsTheThemeSetting() {
        // The first start runs without the pro package; only the relaunch with RECHECK_PRO set,
        // after pro is installed, brings in the theme setting.
        start();
        installPro();
        Intent recheck = new Intent(app, MainActivity.class).putExtra("RECHECK_PRO", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, recheck).setup().get();
        PreferenceFragment settings = (PreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
        ListPreference theme = settings.findPreference(app.getString(R.string.settings_application_theme_key));
        // This uses the same listener-then-value step as the order setting; a theme change is
        // answered with a toast.
        if (theme.callChangeListener("2")) {
            theme.setValue("2");
        }
        assertEquals(app.getString(R.string.settings_toast_theme_change), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuShowsInfoMailsOffersProAndClearsTheLog() throws Exception {
        // One log entry is seeded so the delete item at the end has something to clear.
        DataAccessLogic.insertRenameLogList(app, new ArrayList<>(Collections.singletonList(new RenameLog("r", 1001, "", ""))));
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_info);
        assertTrue(dialogText(android.R.id.message).startsWith("Each rule renames"));

        // With no app able to take a mailto intent the menu answers with a toast; once one is
        // registered, the same item opens a chooser whose inner intent carries the feedback
        // subject.
        shadowOf(activity).clickMenuItem(R.id.menu_send_email);
        assertEquals(app.getString(R.string.no_email_application_found), ShadowToast.getTextOfLatestToast());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@developer.example", null));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        shadowOf(activity).clickMenuItem(R.id.menu_send_email);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Rename My Files feedback (1.30.1)",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(activity).clickMenuItem(R.id.menu_get_pro);
        assertEquals(app.getString(R.string.dialog_pro_text), dialogText(android.R.id.message));
        // Accepting the pro dialog starts an activity whose data ends with the pro package id.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=co.prilevia.secco.renamemyfilespro"));

        // The log list is read here without switching to its tab, first with the seeded entry and
        // then after the delete item.
        ListView log = activity.findViewById(R.id.fileGridView);
        assertEquals(1, log.getCount());
        shadowOf(activity).clickMenuItem(R.id.menu_delete_rename_log);
        assertEquals(0, log.getCount());
        assertTrue(DataAccessLogic.getRenameLogList(app).isEmpty());
    }

    @Test
    public void errorLoggingSettingSwitchesCrashReportingAtStart() {
        for (boolean enabled : new boolean[]{false, true}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean(app.getString(R.string.pref_enable_error_logging_key), enabled).commit();
            app.onCreate(); // the next start of the app
            ShadowLog.clear();
            // The log is cleared just before recording, so only this exception counts; Crashlytics
            // writes under its tag only when collection is on, which shows how the start switched
            // it.
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException());
            assertEquals(enabled, !ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());
        }
    }

    @Test
    public void rateDialogAfterThirtyDaysAndTwentyLaunchesUntilAnswered() throws Exception {
        // Installed 31 days ago with 18 launches: the first start brings the count to 19 and shows
        // nothing, and the second reaches 20 and shows the rate dialog.
        app.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("installDate", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000).putInt("launchTimes", 18).commit();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        start();
        assertEquals(app.getString(R.string.rate_dialog_message), dialogText(android.R.id.message));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The dialog record is reset so the last start shows that no new dialog appears once the
        // dialog has been answered.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
