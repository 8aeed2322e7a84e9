/*
 * Builds one list row per rule, showing its name, active state, file counts, a progress bar and
 * warnings for an invalid replace pattern, a missing folder or an invalid filename filter. The
 * rules are loaded once in the constructor and replaced only through refreshData, which the toggle
 * and delete actions also call after saving. Tapping a row opens a popup menu, and the row buttons
 * cover edit, run and preview. Editing and the progress dialog go back to the owner through the
 * two callback interfaces, while preview and the rename service are started here with the rule's
 * id.
 */
package co.prilevia.secco.renamemyfiles;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;
import co.prilevia.secco.renamemyfiles.datamodel.StatisticsBO;
import co.prilevia.secco.renamemyfiles.service.ServiceController;
import co.prilevia.secco.renamemyfiles.utils.FileUtils;
import co.prilevia.secco.renamemyfiles.utils.InfoAboutFoldersDialog;
import co.prilevia.secco.renamemyfiles.utils.StatisticsUtils;

import java.util.ArrayList;

class RuleListAdapter extends BaseAdapter {
    private static final String CLASS_NAME = "RuleListAdapter ";
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Not final because refreshData swaps in a new list, and every position given to getItem and
     * getView indexes into whichever list is current.
     */
    private ArrayList<RuleBO> mRuleArrayList;
    private final OpenEditInterface mOpenEditInterface;
    private final DialogProgressInterface mDialogProgressInterface;

    interface OpenEditInterface {
        /**
         * Exactly one id is used per call and the other is -1: edit calls pass (ruleId, -1), copy
         * calls pass (-1, ruleId), and the add button in RuleListFragment passes (-1, -1).
         */
        void openEdit(int editRuleId, int cloneRuleId);
    }

    interface DialogProgressInterface {
        /**
         * Called right before the rename service is started for a rule, from both the run button
         * and the run menu item.
         */
        void showDialog();
    }

    RuleListAdapter(Context context, OpenEditInterface openEditInterface, DialogProgressInterface dialogProgressInterface) {
        mContext = context;
        mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRuleArrayList = DataAccessLogic.getRulesToShow(context);
        mOpenEditInterface = openEditInterface;
        mDialogProgressInterface = dialogProgressInterface;
        // Only the rules loaded here are passed to the folder information dialog; later refreshes
        // do not call it again.
        InfoAboutFoldersDialog.informUserAboutFolders(context, mRuleArrayList);
    }

    @Override
    public int getCount() {
        return mRuleArrayList.size();
    }

    @Override
    public RuleBO getItem(int position) {
        return mRuleArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not rule ids, so a rule's id shifts when a rule above it is
        // deleted.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final RuleBO ruleBO = getItem(position); //get current rule object from list
        View rowView = view;

        // A recycled row may still show another rule's texts, warnings and listeners, which is why
        // every view below is set again on each call.
        if(rowView == null)
            rowView = mInflater.inflate(R.layout.list_element_rule, parent, false);

        Log.v("RenameMyFiles", CLASS_NAME + "getView " + position + " " + ruleBO.toString());

        //Listener for showing the menu
        final View menuView = rowView.findViewById(R.id.element_rule_menu);
        // Tapping anywhere on the row anchors the popup to the menu icon view, not to the tapped
        // row.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(menuView, ruleBO);
            }
        });

        //Show rule name
        TextView name = rowView.findViewById(R.id.element_rule_name);
        name.setText(ruleBO.getName());

        //Show if rule is active
        TextView active = rowView.findViewById(R.id.element_rule_active);
        if(ruleBO.isActive()) {
            active.setText(R.string.list_element_rule_status_active);
        } else {
            active.setText(R.string.list_element_rule_status_inactive);
        }

        //Retrieve the statistics and show result
        ArrayList<StatisticsBO> statisticsBOArrayList = StatisticsUtils.getStatisticsArrayList();
        ((TextView) rowView.findViewById(R.id.element_rule_number_files_total)).setText("");
        ((TextView) rowView.findViewById(R.id.element_rule_number_files_matching)).setText("");
        rowView.findViewById(R.id.progress).setVisibility(View.GONE);
        // Every entry whose rule id matches writes to the same views, so if several match, the
        // last one in the list wins.
        for(StatisticsBO statisticsBO : statisticsBOArrayList) {
            if(statisticsBO.getRuleID() == ruleBO.getId()) {
                Log.d("RenameMyFiles", CLASS_NAME + "getView " + position + "  statisticsBO found");
                TextView fileTotal = rowView.findViewById(R.id.element_rule_number_files_total);
                TextView fileMatching = rowView.findViewById(R.id.element_rule_number_files_matching);
                fileTotal.setText(statisticsBO.getTotalFiles(mContext));
                fileMatching.setText(statisticsBO.getMatchingFiles(mContext));

                ProgressBar progressBar = rowView.findViewById(R.id.progress);
                int progress = statisticsBO.getProgress();
                progressBar.setProgress(progress);
                Log.d("RenameMyFiles", CLASS_NAME + "getView " + position + "  progress " + progress);
                // The bar is shown only for a value strictly between 0 and 100: progress 45 shows
                // it at 45, while 0 (not started) and 100 (finished) hide it.
                if (progress == 0 || progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        //Warning if Replace What field is not a valid regex
        TextView wrongReplaceWhatWarning = rowView.findViewById(R.id.element_rule_wrong_replace_what_incorrect);
        // Each warning is set to GONE or VISIBLE on every call rather than only shown, because a
        // recycled row may carry a warning from another rule.
        if(FileUtils.successIfRuleReplaceWhatRegexCompiles(ruleBO)) {
            wrongReplaceWhatWarning.setVisibility(View.GONE);
        } else {
            wrongReplaceWhatWarning.setVisibility(View.VISIBLE);
        }

        //Warning if folder does not exist
        TextView folderDoesNotExistWarning = rowView.findViewById(R.id.element_rule_folder_does_not_exist);
        if(FileUtils.doesFolderExist(mContext, ruleBO)) {
            folderDoesNotExistWarning.setVisibility(View.GONE);
        } else  {
            folderDoesNotExistWarning.setVisibility(View.VISIBLE);
        }

        //Warning if filename filter is not valid
        TextView wrongFilenameFilterRegexWarning = rowView.findViewById(R.id.element_rule_wrong_filename_filter_incorrect);
        // The filter text is checked as a regex or as a plain filter, depending on the rule's
        // regex flag.
        if(FileUtils.validateFileNameFilter(ruleBO.getFilenameFilter(), ruleBO.isFilenameFilterRegex())) {
            wrongFilenameFilterRegexWarning.setVisibility(View.GONE);
        } else  {
            wrongFilenameFilterRegexWarning.setVisibility(View.VISIBLE);
        }

        //Listen for clicks on buttons
        View buttonEditView = rowView.findViewById(R.id.element_rule_button_edit);
        buttonEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOpenEditInterface.openEdit(ruleBO.getId(), -1);
            }
        });
        View buttonRunView = rowView.findViewById(R.id.element_rule_button_run);
        buttonRunView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is requested before the service starts, so it is already
                // showing when the run begins.
                mDialogProgressInterface.showDialog();
                ServiceController.serviceStart(mContext, ruleBO.getId());
            }
        });
        View buttonPreviewView = rowView.findViewById(R.id.element_rule_button_preview);
        buttonPreviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewRule(ruleBO.getId());
            }
        });

        //Footer only on last list element and only if more than two rules are in the list
        if(position + 1 == getCount() && position >= 2) {
            rowView.findViewById(R.id.lastFooter).setVisibility(View.VISIBLE);
        } else {
            rowView.findViewById(R.id.lastFooter).setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Refreshes the arrayList with new data
     * @param ruleArrayListUpdate Rule Array List to display
     */
    void refreshData(ArrayList<RuleBO> ruleArrayListUpdate) {
        // The given list is used as it is, and notifyDataSetChanged makes the list view call
        // getCount and getView again for the new data.
        mRuleArrayList = ruleArrayListUpdate;
        notifyDataSetChanged();
    }

    /**
     * Starts Preview Activity
     * @param ruleID ruleID for which preview should be shown
     */
    private void previewRule(int ruleID) {
        Log.d("RenameMyFiles", CLASS_NAME + "previewRule");
        Intent previewActivityIntent = new Intent(mContext, PreviewActivity.class);
        // The activity receives the rule id under the ARG_RULE_ID extra.
        previewActivityIntent.putExtra("ARG_RULE_ID", ruleID);
        mContext.startActivity(previewActivityIntent);
    }

    /**
     * Shows a dialog if user wants to really delete the rule
     * @param ruleBO rule bo which should be deleted
     */
    private void showDeleteDialog(final RuleBO ruleBO) {
        AlertDialog.Builder dialogBuilder;
        dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle(R.string.rule_edit_dialog_title);
        dialogBuilder.setMessage(R.string.rule_edit_dialog_message);
        dialogBuilder.setPositiveButton(R.string.rule_edit_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The rule is deleted only from the positive button. The list is then reloaded
                // from storage instead of removing the row locally, so positions match the stored
                // rules again.
                DataAccessLogic.deleteRule(mContext, ruleBO.getId());
                Toast.makeText(mContext, R.string.rule_edit_dialog_success, Toast.LENGTH_SHORT).show();
                refreshData(DataAccessLogic.getRulesToShow(mContext));
            }
        });
        dialogBuilder.setNegativeButton(R.string.rule_edit_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling only closes the dialog and leaves the rule and the list unchanged.
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Shows the menu on list element
     * @param view View to show the menu on
     * @param ruleBO rule bo for which list element the menu should be shown
     */
    private void showMenu(View view, final RuleBO ruleBO) {
        PopupMenu popup = new PopupMenu(mContext, view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if(id == R.id.menu_edit_rule) {
                    mOpenEditInterface.openEdit(ruleBO.getId(), -1);
                } else if(id == R.id.menu_run_rule) {
                    mDialogProgressInterface.showDialog();
                    ServiceController.serviceStart(mContext, ruleBO.getId());
                } else if(id == R.id.menu_preview_rule) {
                    previewRule(ruleBO.getId());
                } else if(id == R.id.menu_toggle_active_rule) {
                    // toggleActive changes the shown rule object itself, so the save writes the
                    // new state, and the reload then rebuilds the list from stored data.
                    ruleBO.toggleActive();
                    DataAccessLogic.saveRule(mContext, ruleBO);
                    refreshData(DataAccessLogic.getRulesToShow(mContext));
                } else if(id == R.id.menu_delete_rule) {
                    showDeleteDialog(ruleBO);
                } else if(id == R.id.menu_copy_rule) {
                    // Copy passes -1 as the edit id, so in RuleListFragment it goes through the
                    // same rule insert limit check as adding a new rule.
                    mOpenEditInterface.openEdit(-1, ruleBO.getId());
                }
                // True is returned for any item id, including ones matched by no branch, so every
                // click counts as handled.
                return true;
            }
        });
        // The menu items come from the rule list element menu resource, and each of the ids
        // checked above must exist there for its branch to be reachable.
        popup.inflate(R.menu.menu_rule_list_element);
        popup.show();
    }

}
