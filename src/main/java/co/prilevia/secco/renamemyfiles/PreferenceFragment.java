package co.prilevia.secco.renamemyfiles;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.TimePreferenceDialogFragmentCompat;
import co.prilevia.secco.commons.TimePreferenceV7;
import co.prilevia.secco.commons.Utils;

/**
 * Settings screen. It keeps list summaries in step with stored values, shows a toast when the
 * theme changes and tells the host activity when rule-list settings change.
 */
public class PreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

	private static final String CLASS_NAME = "PreferenceFragment ";

	private Context mContext;

	/**
	 * Each bind call below replays the stored value through onPreferenceChange once. These flags
	 * swallow that first call per key, so the toast and the callback fire only on later, real
	 * changes. The flags are per instance and start false again whenever the fragment is
	 * recreated.
	 */
	private boolean themeInitialisationDone          = false;
	private boolean inactiveVisibilityInitialisationDone = false;
	private boolean orderByInitialisationDone = false;

	private PreferenceCallbackInterface preferenceCallbackInterface;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;

		try {
			// The host activity must implement PreferenceCallbackInterface, otherwise attaching
			// fails with a ClassCastException.
			preferenceCallbackInterface = (PreferenceCallbackInterface) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context + " must implement PreferenceCallbackInterface");
		}
	}

	// Required by PreferenceFragmentCompat
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		Log.d("RenameMyFiles", CLASS_NAME + "onCreatePreferences");
		setPreferencesFromResource(R.xml.preferences, rootKey);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// The value is a String or a Boolean depending on which bind method replayed it, and
		// toString turns a Boolean into "true" or "false".
		String stringValue = value.toString();
		Log.d("RenameMyFiles", CLASS_NAME + "onPreferenceChange | key: " + preference.getKey() + " value: " + stringValue);

		if (preference instanceof ListPreference) {
			// For list preferences, look up the correct display value in
			// the preference's 'entries' list (since they have separate labels/values).
			ListPreference listPreference = (ListPreference) preference;
			// The index is -1 when the value is not one of the entry values, for example the ""
			// default when nothing is stored, and the summary is then cleared.
			int prefIndex = listPreference.findIndexOfValue(stringValue);

			Log.d("RenameMyFiles", CLASS_NAME + "onPreferenceChange | key: " + preference.getKey() + " value: " + stringValue + " index " + prefIndex);
			preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);

			// The theme and order-by checks run only when the preference is a ListPreference.
			if (mContext.getString(R.string.settings_application_theme_key).equals(preference.getKey())) {
				// Show toast to user to tell .. changes after application restart
				if (themeInitialisationDone) {
					Log.d("RenameMyFiles", CLASS_NAME + "onPreferenceChange THEME CHANGED");
					Toast.makeText(mContext, R.string.settings_toast_theme_change, Toast.LENGTH_LONG).show();
				} else {
					themeInitialisationDone = true;
				}
			}
			if (mContext.getString(R.string.settings_order_by_key).equals(preference.getKey())) {
				if (orderByInitialisationDone) {
					Log.d("RenameMyFiles", CLASS_NAME + "onPreferenceChange ORDER BE CHANGED");
					// use callback to refresh main view with updated list
					preferenceCallbackInterface.ruleListSettingsChanged();
				} else {
					orderByInitialisationDone = true;
				}
			}
		}
		if (mContext.getString(R.string.settings_show_inactive_rules_key).equals(preference.getKey())) {
			if (inactiveVisibilityInitialisationDone) {
				Log.d("RenameMyFiles", CLASS_NAME + "onPreferenceChange INACTIVE CHANGED");
				// use callback to refresh main view with updated list
				preferenceCallbackInterface.ruleListSettingsChanged();
			} else {
				inactiveVisibilityInitialisationDone = true;
			}
		}

		// Always accepts the change, so the new value is persisted.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("RenameMyFiles", CLASS_NAME + "onCreate");

		// The theme option exists only when the pro app is installed; otherwise it is removed from
		// the general category.
		if (Utils.isProInstalled(getActivity())) {
			// Pro installed
			// start listening to theme change
			bindPreferenceSummaryToStringValue(findPreference(getString(R.string.settings_application_theme_key)));
		} else {
			// pro not installed
			// remove theme change options
			PreferenceCategory preferenceCategory = findPreference(getString(R.string.settings_category_general_key));
			Preference themePreference = findPreference(getString(R.string.settings_application_theme_key));

			myRemovePreferenceFromCategory(preferenceCategory, themePreference);
		}

		// Binding order matters only per key: each bind immediately consumes that key's first-call
		// flag.
		bindPreferenceSummaryToBooleanValue(findPreference(getString(R.string.settings_show_inactive_rules_key)));
		bindPreferenceSummaryToStringValue(findPreference(getString(R.string.settings_order_by_key)));
		bindPreferenceSummaryToBooleanValue(findPreference(getString(R.string.settings_show_notification_if_no_files_renamed_key)));
		bindPreferenceSummaryToBooleanValue(findPreference(getString(R.string.pref_enable_error_logging_key)));
		bindPreferenceSummaryToBooleanValue(findPreference(getString(R.string.settings_schedule_needed_key)));

		Preference myPreference = findPreference(getString(R.string.settings_schedule_time_key));
		// The schedule time preference may be missing from the hierarchy.
		if (myPreference != null){
			try{
				myPreference.setIconSpaceReserved(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The bind methods return early on null.
		bindPreferenceSummaryToStringValue(myPreference);
		bindPreferenceSummaryToStringValue(findPreference(getString(R.string.settings_frequency_hours_key)));

		new AdUtils(getActivity(), this); // load add layout and try to load ad if possible
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.d("RenameMyFiles", CLASS_NAME + "onHiddenChanged hidden " + hidden);
		// Ads are reloaded only when the fragment becomes visible while its host is resumed.
		if (!hidden && isResumed()) {
			new AdUtils(getActivity(), this); // only show add if parent is in foreground and we get into foreground
		}
	}

	/**
	 * Does nothing if either argument is null.
	 */
	private void myRemovePreferenceFromCategory(PreferenceCategory category, Preference preference) {
		if (category != null && preference != null) {
			category.removePreference(preference);
		}
	}

	/**
	 * Registers this fragment as the change listener and replays the stored value at once. The key
	 * must hold a String, or getString throws ClassCastException. A missing key replays "".
	 */
	private void bindPreferenceSummaryToStringValue(Preference preference) {
		if (preference == null) {
			return;
		}

		Log.d("RenameMyFiles", CLASS_NAME + "bindPreferenceSummaryToStringValue " + preference.getKey());

		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(this);

		// Trigger the listener immediately with the preference's current value.
		onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(preference.getKey(), ""));
	}

	/**
	 * Same as the String variant, but a missing key replays false.
	 */
	private void bindPreferenceSummaryToBooleanValue(Preference preference) {
		if (preference == null) {
			return;
		}

		Log.d("RenameMyFiles", CLASS_NAME + "bindPreferenceSummaryToBooleanValue " + preference.getKey());

		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(this);

		// Trigger the listener immediately with the preference's current value.
		onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(preference.getKey(), false));
	}


	// Shows a custom dialog for time preferences
	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		DialogFragment f = null;
		// Only TimePreferenceV7 gets the custom dialog; every other type falls back to the default
		// dialog.
		if (preference instanceof TimePreferenceV7) {
			f = TimePreferenceDialogFragmentCompat.newInstance(preference.getKey());
		}

		if (f != null && getFragmentManager() != null) {
			// The dialog gets this fragment as its target, so it can report back here.
			f.setTargetFragment(this, 0);
			f.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

	/**
	 * Implemented by the host activity. It is called when the inactive-rules visibility or the
	 * ordering changes after the initial binding.
	 */
	interface PreferenceCallbackInterface {
		void ruleListSettingsChanged();
	}
}
