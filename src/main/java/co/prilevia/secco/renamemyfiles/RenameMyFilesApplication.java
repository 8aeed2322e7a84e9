package co.prilevia.secco.renamemyfiles;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import co.prilevia.secco.renamemyfiles.utils.PreferencesInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * At startup, turns Crashlytics collection on or off according to the user's error-logging
 * preference, and installs MultiDex support.
 */
public class RenameMyFilesApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		boolean loggingEnabled = PreferencesInterface.getEnableErrorLogging(getBaseContext());
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(loggingEnabled);
		Log.d("RenameMyFiles", "Application starting logging - " + loggingEnabled);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed in attachBaseContext, which runs before onCreate, so that classes
		// in secondary dex files can be loaded from then on.
		MultiDex.install(this);
	}
}
