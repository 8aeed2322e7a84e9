package co.prilevia.secco.commons;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import co.prilevia.secco.renamemyfiles.R;

/**
 * The progress dialog shown while a rename runs. The screen closes it when the service's result
 * broadcast arrives; a run that ends while the screen is paused, and so cannot receive the
 * broadcast, is recorded by the service and closes the dialog on the next resume.
 */
public class DialogProgress {
    private static final String PREFERENCES = "DialogProgress";
    private static final String KEY_SERVICE_FINISHED_IN_BACKGROUND = "serviceFinishedInBackground";
    private final AlertDialog dialog;

    public DialogProgress(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_progress_message)
                .setView(new ProgressBar(activity))
                .create();
    }

    public void show() {
        setServiceFinishedInBackground(dialog.getContext(), false);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static void setServiceFinishedInBackground(Context context, boolean finished) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SERVICE_FINISHED_IN_BACKGROUND, finished).apply();
    }

    public void onResume(Activity activity) {
        if (activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(KEY_SERVICE_FINISHED_IN_BACKGROUND, false)) {
            dismiss();
        }
    }
}
