package co.prilevia.secco.commons;

import android.app.Activity;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Stand-in for the app's glue to an ad service, which is not rebuilt here: it shows no ad and
 * leaves the ad container empty.
 */
public class AdUtils {
    public AdUtils(Activity activity, View adContainerView) {
    }

    public AdUtils(Activity activity, PreferenceFragmentCompat preferenceFragment) {
    }
}
