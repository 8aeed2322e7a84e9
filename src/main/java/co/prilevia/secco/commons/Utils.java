/*
 * Static helpers shared by activities: a cached check for whether a pro package signed with the
 * same key is installed, intents for a feedback email, web pages and the store listing, a get-pro
 * dialog, a rate prompt and keyboard hiding. The pro check's result lives in two static fields
 * shared by every caller. isProInstalled fills them, recheckPro clears the cache flag to force a
 * fresh query, and getApplicationVersion and sendEmail reuse the cached answer to tag the version
 * string.
 */
package co.prilevia.secco.commons;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.prilevia.secco.renamemyfiles.R;

public class Utils {
    private static final String CLASS_NAME = "Utils ";
    /**
     * While true, the next isProInstalled call queries PackageManager; it is cleared only after a
     * check completes, and isPro is meaningful only once it is false.
     */
    private static boolean firstProCheck = true;
    private static boolean isPro;

    public static boolean isProInstalled(Context context) {
        if (!firstProCheck) {
            Log.d("RenameMyFiles", CLASS_NAME + "isProInstalled variable isPro already set: " + isPro);
            return isPro;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // checkSignatures compares the signing certificates of both packages; a pro package
            // that is not installed yields a non-match code, so it counts as absent and false is
            // cached.
            int res = pm.checkSignatures(context.getPackageName(), "co.prilevia.secco.renamemyfilespro");
            if (res == PackageManager.SIGNATURE_MATCH) {
                Log.d("RenameMyFiles", CLASS_NAME + "isProInstalled TRUE");
                isPro = true;
                firstProCheck = false;
                return true;
            } else {
                Log.d("RenameMyFiles", CLASS_NAME + "isProInstalled FALSE");
                isPro = false;
                firstProCheck = false;
                return false;
            }
        } catch (Exception e) {
            // On an exception neither field changes, so the false result is not cached and the
            // next call queries again.
            Log.e("RenameMyFiles", CLASS_NAME + "isProInstalled Exception " + e.getMessage());
        }

        return false;
    }

    public static void recheckPro(Activity activity, Intent intent) {
        Log.d("RenameMyFiles", CLASS_NAME + "recheckPro");
        try {
            // Only an intent carrying RECHECK_PRO set to true triggers a fresh check; a null
            // intent ends in the catch block.
            boolean recheckPro = intent.getBooleanExtra("RECHECK_PRO", false);

            Log.d("RenameMyFiles", CLASS_NAME + "recheckPro recheckPro " + recheckPro);
            if (recheckPro) {
                // The first call may return the cached value; clearing firstProCheck afterwards
                // makes the second call query PackageManager, so an install or uninstall since the
                // cache was filled is detected.
                boolean oldValue = isProInstalled(activity);

                Log.d("RenameMyFiles", CLASS_NAME + "recheckPro requested oldValue " + oldValue);
                firstProCheck = true;
                if (oldValue != isProInstalled(activity)) {
                    Log.d("RenameMyFiles", CLASS_NAME + "recheckPro CHANGED recreating");
                    // The activity restarts only when the answer differs, so an unchanged result
                    // causes no recreate.
                    activity.recreate();
                }
            }
        } catch (Exception e) {
            Log.e("RenameMyFiles", CLASS_NAME + "recheckPro failed to read");
            e.printStackTrace();
        }
    }

    public static void sendEmail(Context context) {
        // A SENDTO intent with a mailto URI limits the handlers to email apps.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@developer.example", null));

        Log.d("RenameMyFiles", CLASS_NAME + "sendEmail email title: " + context.getString(R.string.email_title, Utils.getApplicationVersion(context)));
        // The subject is email_title formatted with the version, which gains a " PRO" suffix when
        // the pro check succeeds.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_title, Utils.getApplicationVersion(context)));

        // Verify the intent will resolve to at least one activity
        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.menu_send_email)));
        } else {
            Toast.makeText(context, R.string.no_email_application_found, Toast.LENGTH_SHORT).show();
        }
    }

    public static void visitWebpage(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // resolveActivity covers the case of no handler, and the catch covers any exception from
        // resolving or starting the activity; both failure paths show the same toast.
        try {
            // Verify the intent will resolve to at least one activity
            if (i.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(i);
            } else {
                Toast.makeText(context, R.string.no_browser_application_found, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("RenameMyFiles", CLASS_NAME + "visitWebpage exception " + e.getMessage());
            Toast.makeText(context, R.string.no_browser_application_found, Toast.LENGTH_SHORT).show();
        }
    }

    public static String getApplicationVersion(Context context) {
        String version = "1.30.1";
        // On the first use this goes through PackageManager, because isProInstalled has not cached
        // an answer yet.
        if (isProInstalled(context)) {
            version += " PRO";
        }

        Log.d("RenameMyFiles", CLASS_NAME + "getApplicationVersion version: 1.30.1 | verCode: 31 | getPackageName(): " + context.getPackageName());
        return version;
    }

    public static void rateThisApp(Context context) {
        // Each call re-applies the same configuration before onCreate and showRateDialogIfNeeded
        // run.
        RateThisApp.init(new RateThisApp.Config(30, 20));
        RateThisApp.onCreate(context);
        RateThisApp.showRateDialogIfNeeded(context);
    }

    static void getProFromGooglePlay(Context context) {
        // Opens the pro package's store page through whatever ACTION_VIEW handler the system
        // picks.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=co.prilevia.secco.renamemyfilespro"));
        context.startActivity(intent);
    }

    public static void showGetProDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.menu_get_pro);
        builder.setMessage(R.string.dialog_pro_text);

        // Confirming opens the store page; cancelling only dismisses the dialog.
        builder.setPositiveButton(R.string.dialog_pro_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Utils.getProFromGooglePlay(context);
            }
        });
        builder.setNegativeButton(R.string.dialog_pro_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Close the keyboard.
     *
     * @param activity The current activity.
     */
    public static void closeTheKeyboard(Activity activity) {
        Log.d("RenameMyFiles", CLASS_NAME + "closeTheKeyboard");

        // Hide the keyboard
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                Log.d("RenameMyFiles", CLASS_NAME + "closeTheKeyboard HIDE");
                // Flags of 0 hide the keyboard whether it was shown implicitly or explicitly.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
