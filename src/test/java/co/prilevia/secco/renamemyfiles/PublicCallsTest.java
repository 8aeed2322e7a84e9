/*
 * Calls three shared helpers directly on a bare activity or the app: filling a spinner from codes
 * and descriptions, opening a webpage, and naming the app version with a pro suffix.
 */
package co.prilevia.secco.renamemyfiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import co.prilevia.secco.commons.Utils;
import co.prilevia.secco.renamemyfiles.utils.MySpinnerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Public calls that nothing in this version calls.
 */
public class PublicCallsTest extends AppTestCase {

    @Test
    public void spinnerSelectsTheCodeAndShowsItsDescription() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        // The helper finds the spinner by this id in the activity, so the id has to be set before
        // the call.
        spinner.setId(42);
        activity.setContentView(spinner);
        MySpinnerUtils.setupSpinner(new CharSequence[]{"1", "2"}, new CharSequence[]{"Light", "Dark"}, "2", 42, activity, null);
        // Code 2 is the second code, so position 1 is selected and its row shows the matching
        // description, Dark.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("Dark", ((TextView) spinner.getAdapter().getView(1, null, spinner).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void webpageOpensInABrowserOrSaysThereIsNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no activity able to view the page, the helper shows a toast instead of starting
        // one; once a browser is registered for the same page, it starts an activity with that
        // data.
        Utils.visitWebpage(activity, "https://example.org/");
        assertEquals(app.getString(R.string.no_browser_application_found), ShadowToast.getTextOfLatestToast());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.app";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")), browser);
        Utils.visitWebpage(activity, "https://example.org/");
        assertEquals("https://example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionNamesPro() throws Exception {
        assertEquals("1.30.1", Utils.getApplicationVersion(app));
        // After a new process with the pro package installed, the version name ends with a PRO
        // suffix.
        AppHost.newProcess();
        installPro();
        assertEquals("1.30.1 PRO", Utils.getApplicationVersion(app));
    }
}
