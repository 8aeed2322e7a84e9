/*
 * Shows the app's information text, stored as HTML in a string resource, in a cancelable dialog
 * with a close button.
 */
package co.prilevia.secco.renamemyfiles.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import co.prilevia.secco.renamemyfiles.R;

public class InfoDialog {
    public static void show(Context context) {
        Spanned text;
        // The Html.fromHtml overload with a mode flag exists from Android 7.0 on, and older
        // versions use the one-argument form; both give a Spanned that the dialog shows with its
        // markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(context.getString(R.string.dialog_info_text), Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(context.getString(R.string.dialog_info_text));
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.dialog_info_title);
        alert.setNegativeButton(R.string.dialog_info_button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setCancelable(true);
        alert.setMessage(text);
        alert.create().show();
    }
}
