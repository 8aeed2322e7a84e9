/*
 * Hosts three fragments in one container and switches between them with the tab buttons. The
 * fragments are added once, or found again by tag when the activity is re-created. A preference
 * listener resets the alarm when a schedule setting changes. Between onResume and onPause a
 * receiver takes the rename service's broadcast. On that broadcast it shows the result, closes the
 * progress dialog and reloads the log and the rule counts.
 */
package co.prilevia.secco.renamemyfiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import co.prilevia.secco.commons.DialogProgress;
import co.prilevia.secco.commons.Utils;
import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.reminder.AlarmUtils;
import co.prilevia.secco.renamemyfiles.service.NotificationUtils;
import co.prilevia.secco.renamemyfiles.service.ServiceController;
import co.prilevia.secco.renamemyfiles.utils.DesignUtils;
import co.prilevia.secco.renamemyfiles.utils.InfoDialog;
import co.prilevia.secco.renamemyfiles.utils.StatisticsUtils;

/**
 * The app's start. Hosts the rule list, the rename log and the settings, one shown at a time, and
 * shows the outcome of a rename run that the service broadcasts.
 */
public class MainActivity extends AppCompatActivity implements RuleListAdapter.DialogProgressInterface,
        PreferenceFragment.PreferenceCallbackInterface {

    /**
     * A prefix for log messages, all of which use the "RenameMyFiles" tag.
     */
    private static final String CLASS_NAME = "MainActivity ";
    private RuleListFragment ruleListFragment;
    private RenameLogFragment renameLogFragment;
    private PreferenceFragment preferenceFragment;
    private DialogProgress dialogProgress;

    /**
     * Keeps the alarm in step with the schedule settings.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener scheduleListener = (sharedPreferences, key) -> {
        // Only these three schedule keys reset the alarm; changes to any other preference are
        // ignored. The listener is held in a field so that onDestroy can unregister the same
        // instance.
        if (getString(R.string.settings_schedule_needed_key).equals(key)
                || getString(R.string.settings_schedule_time_key).equals(key)
                || getString(R.string.settings_frequency_hours_key).equals(key)) {
            Log.d("RenameMyFiles", CLASS_NAME + "schedule changed " + key);
            AlarmUtils.resetAlarm(this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DesignUtils.setUserTheme(this);
        setContentView(R.layout.activity_main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null bundle means a first creation. Otherwise the fragment manager has restored the
        // fragments, and adding them again would duplicate them, so they are looked up by the tags
        // used when adding. commitNow applies the transaction before onCreate goes on.
        if (savedInstanceState == null) {
            ruleListFragment = new RuleListFragment();
            renameLogFragment = new RenameLogFragment();
            preferenceFragment = new PreferenceFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.main_container, ruleListFragment, "rules")
                    .add(R.id.main_container, renameLogFragment, "log")
                    .add(R.id.main_container, preferenceFragment, "settings")
                    .hide(renameLogFragment)
                    .hide(preferenceFragment)
                    .commitNow();
        } else {
            ruleListFragment = (RuleListFragment) fragmentManager.findFragmentByTag("rules");
            renameLogFragment = (RenameLogFragment) fragmentManager.findFragmentByTag("log");
            preferenceFragment = (PreferenceFragment) fragmentManager.findFragmentByTag("settings");
        }

        findViewById(R.id.main_tab_rules).setOnClickListener(view -> {
            showFragment(ruleListFragment);
            // settings may have changed which rules show and in what order
            ruleListFragment.reloadStatisticsAndFragmentView();
        });
        findViewById(R.id.main_tab_log).setOnClickListener(view -> showFragment(renameLogFragment));
        findViewById(R.id.main_tab_settings).setOnClickListener(view -> showFragment(preferenceFragment));

        // One dialog per activity instance, shared by showDialog, the receiver and onResume.
        dialogProgress = new DialogProgress(this);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(scheduleListener);

        AlarmUtils.mainActivityOnCreate(this);
        Utils.recheckPro(this, getIntent());
        Utils.rateThisApp(this);
        getStatistics();
    }

    /**
     * Hides all three and shows one, so exactly one fragment is visible. commit runs the change
     * later on the main thread, not at once.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .hide(ruleListFragment)
                .hide(renameLogFragment)
                .hide(preferenceFragment)
                .show(fragment)
                .commit();
    }

    /**
     * Counts the files of every rule shown; each update redraws the rule rows, without reading the
     * rules again.
     */
    void getStatistics() {
        // Each update looks the list up again and casts its adapter. This needs the rule list view
        // to be present with a BaseAdapter set by the time an update arrives.
        StatisticsUtils.generateStatisticsList(this, () -> {
            ListView ruleList = findViewById(R.id.rule_list);
            ((BaseAdapter) ruleList.getAdapter()).notifyDataSetChanged();
        });
    }

    @Override
    public void showDialog() {
        // Called through the rule list adapter's interface. Showing the dialog also clears the
        // flag that records a run finished in the background.
        dialogProgress.show();
    }

    @Override
    public void ruleListSettingsChanged() {
        // the settings screen stores the new value after this call returns
        findViewById(R.id.main_container).post(ruleListFragment::refreshFragmentView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true; any other id is passed to the superclass.
        int id = item.getItemId();
        if (id == R.id.menu_info) {
            InfoDialog.show(this);
        } else if (id == R.id.menu_send_email) {
            Utils.sendEmail(this);
        } else if (id == R.id.menu_get_pro) {
            Utils.showGetProDialog(this);
        } else if (id == R.id.menu_delete_rename_log) {
            // The log fragment is refreshed after the delete so that it no longer shows the
            // removed entries.
            DataAccessLogic.deleteAllRenameLogList(this);
            renameLogFragment.refreshData();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Receives the service's outcome text: shows it, removes the notification, closes the progress
     * dialog and reloads the log and the counts.
     */
    private final BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing the text is null, and the dialog shows only its title.
            String notificationText = intent.getStringExtra(ServiceController.PARAM_NOTIFICATION_TEXT);
            Log.i("RenameMyFiles", CLASS_NAME + "onReceive notificationText " + notificationText);
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(notificationText)
                    .setTitle(R.string.rule_list_dialog_title)
                    .setNegativeButton(R.string.rule_list_dialog_button_close, (dialog, which) -> dialog.cancel())
                    .show();
            // Closing the progress dialog and reloading the data happen after the result dialog
            // opens, so the result stays on screen above the refreshed views.
            NotificationUtils.cancelNotification(context);
            dialogProgress.dismiss();
            renameLogFragment.refreshData();
            getStatistics();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is resumed. It is not exported, so
        // only broadcasts from this app with this action reach it.
        ContextCompat.registerReceiver(this, br, new IntentFilter("co.prilevia.secco.renamemyfiles"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // This runs after registering, to catch a run that ended while the activity was paused and
        // whose broadcast was missed.
        dialogProgress.onResume(this);
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver added in onResume, keeping registration and removal paired.
        unregisterReceiver(br);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the same listener instance that onCreate registered.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(scheduleListener);
        super.onDestroy();
    }
}
