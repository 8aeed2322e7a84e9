/*
 * Warns the user with a dismissable dialog when no rule has a usable folder. Each rule is checked
 * with FileUtils.doesFolderExist, and the dialog appears only if the list is non-empty and every
 * check failed.
 */
package co.prilevia.secco.renamemyfiles.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import co.prilevia.secco.renamemyfiles.R;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;

import java.util.ArrayList;

public class InfoAboutFoldersDialog {
    public static void informUserAboutFolders(Context context, ArrayList<RuleBO> rules) {
        int counter = 0;
        for (RuleBO current : rules) {
            if (!FileUtils.doesFolderExist(context, current)) {
                counter++;
            }
        }
        // With three rules of which two have bad folders, nothing is shown; an empty list never
        // shows the dialog.
        if (rules.size() > 0 && counter == rules.size()) { // only when all folders are invalid
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.dialog_folder_setup_needed_title);
            alert.setNegativeButton(R.string.dialog_info_button_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.setCancelable(true);
            alert.setMessage(R.string.dialog_folder_setup_needed_text);
            alert.create().show();
        }
    }
}
