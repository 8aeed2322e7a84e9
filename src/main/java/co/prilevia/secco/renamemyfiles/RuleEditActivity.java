/*
 * Edits one renaming rule on a single screen, keeping two RuleBO objects: the stored snapshot and
 * a working copy that every text watcher, checkbox listener and the folder picker writes to.
 * Comparing the two with equals decides whether run, preview and leaving go ahead directly or
 * first ask the user to save. saveRule validates the working copy, stores it and takes a fresh
 * snapshot, so the comparison tracks what is in the database. Folder picking goes through
 * SimpleStorageHelper, whose state and results are forwarded through the save, restore,
 * activity-result and permission callbacks. Running a rule starts a service and shows a progress
 * dialog, and a receiver registered between onResume and onPause shows the result text and closes
 * that dialog.
 */
package co.prilevia.secco.renamemyfiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.DialogProgress;
import co.prilevia.secco.commons.Utils;
import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;
import co.prilevia.secco.renamemyfiles.service.NotificationUtils;
import co.prilevia.secco.renamemyfiles.service.ServiceController;
import co.prilevia.secco.renamemyfiles.utils.DesignUtils;
import co.prilevia.secco.renamemyfiles.utils.FileUtils;
import co.prilevia.secco.renamemyfiles.utils.InfoDialog;

import com.anggrayudi.storage.SimpleStorageHelper;
import com.anggrayudi.storage.file.FileFullPath;

// containing the edit view for ONE new or exising rule
// insert: intent without int extra ARG_RULE_ID (or an id not in the database)
// edit : intent with int extra ARG_RULE_ID of an existing rule
public class RuleEditActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    /**
     * Has a trailing space, so log lines read like "RuleEditActivity saveRule".
     */
    private static final String CLASS_NAME = "RuleEditActivity ";
    /**
     * Passed to every openFolderPicker call. The folder-selected callback ignores the request
     * code, so any folder result updates the rule's folder.
     */
    private static final int REQUEST_CODE_PICK_FOLDER = 777;
    /**
     * Run and preview use this object's id. saveRule replaces it after each successful save.
     */
    private RuleBO ruleBOExisting; // read from database
    private RuleBO ruleBOTemporary; // working copy - do changes here.
    /**
     * Built at field initialisation with this activity. Its state is saved and restored with the
     * activity's own state so a folder pick survives recreation.
     */
    private final SimpleStorageHelper storageHelper = new SimpleStorageHelper(this);
    /**
     * Created at the end of onCreate. runRule shows it and the broadcast receiver dismisses it.
     */
    private DialogProgress dialogProgress;
    /**
     * Kept as a field because the folder-selected callback updates it long after onCreate has
     * returned.
     */
    private TextView rule_edit_folder;
    /**
     * Warning label that is shown or hidden from the result of FileUtils.doesFolderExist, both in
     * onCreate and after a folder pick.
     */
    private TextView rule_edit_folder_does_not_exist;
    /**
     * Also used as the extra key when this activity starts PreviewActivity.
     */
    static final String ARG_RULE_ID = "ARG_RULE_ID";
    /**
     * Read in onCreate; when it names a stored rule, that rule is copied into the editor as a new
     * one.
     */
    static final String ARG_RULE_ID_TO_CLONE = "ARG_RULE_ID_TO_CLONE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout is inflated with the user's theme.
        DesignUtils.setUserTheme(this);
        setContentView(R.layout.activity_rule_edit);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true); // up button
            ab.setHomeAsUpIndicator(R.drawable.ic_action_close); // icon: up/close
        }

        // Wires ads into the container view; the instance is not kept.
        new AdUtils(this, findViewById(R.id.adContainerView));

        // Set up front, so the caller gets RESULT_OK however the screen closes: save and exit,
        // discard, delete or back.
        setResult(RESULT_OK); // returns result OK to the calling activity

        Intent intent = getIntent();
        // Gives NEW_RULE when the extra is missing. An id not found in the database leads to a new
        // rule below.
        int idToGetFromDatabase = intent.getIntExtra(ARG_RULE_ID, RuleBO.NEW_RULE);

        // get from database the rule to edit - if not found create new one
        ruleBOExisting = DataAccessLogic.getRuleBOByID(this, idToGetFromDatabase);
        // Null when no stored rule has the id, e.g. when the extra was absent and the lookup got
        // NEW_RULE.
        if (ruleBOExisting == null) {
            ruleBOExisting = new RuleBO(); // creates a new rule
        }
        ruleBOTemporary = new RuleBO(ruleBOExisting); // Copy. this is the data we use and want to APPLY! no changes to the original.

        // Cloning replaces the working copy with another stored rule, whatever ARG_RULE_ID held.
        // Id NEW_RULE is the same value used when ARG_RULE_ID is absent, and ruleBOExisting is left
        // untouched. So the clone differs from it and counts as unsaved until saved.
        int ruleToClone = intent.getIntExtra(ARG_RULE_ID_TO_CLONE, -1);
        // Defaults to -1 when the extra is absent. Cloning only happens when this lookup returns a
        // rule.
        RuleBO ruleBoToClone = DataAccessLogic.getRuleBOByID(this, ruleToClone);
        if (ruleBoToClone != null) {
            ruleBOTemporary = new RuleBO(ruleBoToClone); // Copy
            // Resetting the id keeps the clone from carrying the source rule's id into the editor.
            ruleBOTemporary.setId(RuleBO.NEW_RULE);
            // For example a rule named "Photos" is shown as "Photos (cloned)".
            ruleBOTemporary.setName(ruleBOTemporary.getName() + " (cloned)");
        }

        // list all elements and update the temporary rule
        // because user can change the rule but discard the changes -
        // we directly update the temporary rule
        // the setters are called in the listeners

        EditText rule_edit_name = findViewById(R.id.rule_edit_name);
        // Text is set before the watcher is attached, so loading the field does not call
        // afterTextChanged, and the copy stays equal to the snapshot until the user types.
        rule_edit_name.setText(ruleBOTemporary.getName());
        rule_edit_name.setOnEditorActionListener(this);
        // Fires after every edit, so the working copy always holds the current field text and the
        // equals checks see unsaved typing at once.
        rule_edit_name.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String text = rule_edit_name.getText().toString();
                ruleBOTemporary.setName(text);
                Log.d("RenameMyFiles", CLASS_NAME + "afterTextChanged text " + text);
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s,  int start, int before, int count){}
        });

        // Same pattern as the name field: fill first, then attach the listeners that write into
        // the working copy.
        EditText rule_edit_replace_what = findViewById(R.id.rule_edit_replace_what);
        rule_edit_replace_what.setText(ruleBOTemporary.getReplaceWhat());
        rule_edit_replace_what.setOnEditorActionListener(this);
        rule_edit_replace_what.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String text = rule_edit_replace_what.getText().toString();
                ruleBOTemporary.setReplaceWhat(text);
                Log.d("RenameMyFiles", CLASS_NAME + "afterTextChanged text " + text);
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s,  int start, int before, int count){}
        });

        // Same pattern for the replacement text; an empty value is allowed, since saveRule only
        // rejects an empty replaceWhat.
        EditText rule_edit_replace_with = findViewById(R.id.rule_edit_replace_with);
        rule_edit_replace_with.setText(ruleBOTemporary.getReplaceWith());
        rule_edit_replace_with.setOnEditorActionListener(this);
        rule_edit_replace_with.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String text = rule_edit_replace_with.getText().toString();
                ruleBOTemporary.setReplaceWith(text);
                Log.d("RenameMyFiles", CLASS_NAME + "afterTextChanged text " + text);
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s,  int start, int before, int count){}
        });

        rule_edit_folder = findViewById(R.id.rule_edit_folder);
        // The stored folder string is turned into a document file first, then into a readable path
        // for display.
        rule_edit_folder.setText(FileUtils.getPathToShowFromDocumentFile(FileUtils.getDocumentFileFromPath(this, ruleBOTemporary.getFolder())));
        // Tapping the folder label is the only way to change the folder; the result arrives in the
        // setOnFolderSelected callback.
        rule_edit_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("RenameMyFiles", CLASS_NAME + "onClick folder");
                showFolderPicker();
            }
        });

        rule_edit_folder_does_not_exist = findViewById(R.id.rule_edit_folder_does_not_exist);
        // For a new rule the folder is empty, and the warning shows whenever doesFolderExist
        // returns false.
        if (FileUtils.doesFolderExist(this, ruleBOTemporary)) {
            rule_edit_folder_does_not_exist.setVisibility(View.GONE);
        } else {
            rule_edit_folder_does_not_exist.setVisibility(View.VISIBLE);
        }

        // Same pattern; whether this text is treated as a regex depends on the filename filter
        // regex checkbox.
        EditText rule_edit_filename_filter = findViewById(R.id.rule_edit_filename_filter);
        rule_edit_filename_filter.setText(ruleBOTemporary.getFilenameFilter());
        rule_edit_filename_filter.setOnEditorActionListener(this);
        rule_edit_filename_filter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String text = rule_edit_filename_filter.getText().toString();
                ruleBOTemporary.setFilenameFilter(text);
                Log.d("RenameMyFiles", CLASS_NAME + "afterTextChanged text " + text);
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s,  int start, int before, int count){}
        });

        // setupCheckbox sets the checked state before attaching the listener, so loading does not
        // reach onCheckedChanged.
        setupCheckbox(ruleBOTemporary.isActive(), R.id.rule_edit_active);
        setupCheckbox(ruleBOTemporary.isIgnoreCase(), R.id.rule_edit_ignore_case);
        setupCheckbox(ruleBOTemporary.isRegex(), R.id.rule_edit_regex);
        setupCheckbox(ruleBOTemporary.isIncludeSubfolders(), R.id.rule_edit_include_subfolders);
        setupCheckbox(ruleBOTemporary.isOverwriteFiles(), R.id.rule_edit_overwrite_files);
        setupCheckbox(ruleBOTemporary.isRenameAlsoDirectories(), R.id.rule_edit_rename_also_directories);
        setupCheckbox(ruleBOTemporary.isFilenameFilterRegex(), R.id.rule_edit_filename_filer_regex);

        // Subfolder and directory options are only shown when the pro app is installed. Hidden
        // checkboxes still hold the rule's stored values, and the working copy keeps those flags
        // unchanged.
        if (Utils.isProInstalled(this)) {
            findViewById(R.id.rule_edit_include_subfolders).setVisibility(View.VISIBLE);
            findViewById(R.id.rule_edit_include_subfolders_label).setVisibility(View.VISIBLE);
            findViewById(R.id.rule_edit_include_subfolders_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.rule_edit_include_subfolders_space).setVisibility(View.VISIBLE);

            findViewById(R.id.rule_edit_rename_also_directories).setVisibility(View.VISIBLE);
            findViewById(R.id.rule_edit_rename_also_directories_label).setVisibility(View.VISIBLE);
            findViewById(R.id.rule_edit_rename_also_directories_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.rule_edit_rename_also_directories_space).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rule_edit_include_subfolders).setVisibility(View.GONE);
            findViewById(R.id.rule_edit_include_subfolders_label).setVisibility(View.GONE);
            findViewById(R.id.rule_edit_include_subfolders_hint).setVisibility(View.GONE);
            findViewById(R.id.rule_edit_include_subfolders_space).setVisibility(View.GONE);

            findViewById(R.id.rule_edit_rename_also_directories).setVisibility(View.GONE);
            findViewById(R.id.rule_edit_rename_also_directories_label).setVisibility(View.GONE);
            findViewById(R.id.rule_edit_rename_also_directories_hint).setVisibility(View.GONE);
            findViewById(R.id.rule_edit_rename_also_directories_space).setVisibility(View.GONE);
        }

        // The boolean returned by saveRule is not needed here; a failure has already shown its
        // toast.
        findViewById(R.id.rule_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRule();
            }
        });
        // Runs only when the working copy equals the snapshot, so the service, which gets only the
        // id, works on exactly what was saved.
        findViewById(R.id.rule_edit_run).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ruleBOTemporary.equals(ruleBOExisting)) {
                    runRule();
                } else {
                    Toast.makeText(RuleEditActivity.this, R.string.rule_edit_save_needed_run, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same unsaved-changes gate as run, because PreviewActivity is given only the stored
        // rule's id.
        findViewById(R.id.rule_edit_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ruleBOTemporary.equals(ruleBOExisting)) {
                    previewRule();
                } else {
                    Toast.makeText(RuleEditActivity.this, R.string.rule_edit_save_needed_preview, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Decides the title and whether deleting is offered.
        if (ruleBOTemporary.isToBeInserted()) {
            // do not want to delete a rule that we want to create in the future
            setTitle(R.string.rule_edit_title_new_rule);
            findViewById(R.id.rule_edit_delete).setVisibility(View.GONE);
        } else {
            // The title shows the rule's name as loaded; typing a new name does not update it.
            setTitle(getString(R.string.rule_edit_title_modify_rule, ruleBOTemporary.getName()));
            // The delete listener is only set in this branch, so delete is reachable only for a
            // rule that is not to be inserted.
            findViewById(R.id.rule_edit_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog();
                }
            });
        }

        // Restores the picker's state and sets the folder callback before any picker result can be
        // delivered.
        setupSimpleStorage(savedInstanceState);
        dialogProgress = new DialogProgress(this);
    }

    /**
     * Checks run in order and the first failure shows its own toast and returns false. Only when
     * all pass is the rule stored and true returned. The discard dialog relies on this result to
     * decide whether to close.
     */
    private boolean saveRule() {
        Log.d("RenameMyFiles", CLASS_NAME + "saveRule");
        // An empty name blocks saving even when every other field is valid.
        if (ruleBOTemporary.getName().isEmpty()) {
            Toast.makeText(this, R.string.rule_edit_save_failed_title, Toast.LENGTH_SHORT).show();
            return false;
        } else if (ruleBOTemporary.getFolder().isEmpty()
                || !FileUtils.doesFolderExist(RuleEditActivity.this, ruleBOTemporary)) {
            Toast.makeText(this, R.string.rule_edit_save_failed_folder, Toast.LENGTH_SHORT).show();
            return false;
        } else if (ruleBOTemporary.getReplaceWhat().isEmpty()) {
            Toast.makeText(this, R.string.rule_edit_save_failed_replace_what_empty, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!FileUtils.successIfRuleReplaceWhatRegexCompiles(ruleBOTemporary)) {
            Toast.makeText(this, R.string.rule_edit_save_failed_replace_what_incorrect, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!FileUtils.validateFileNameFilter(ruleBOTemporary.getFilenameFilter(), ruleBOTemporary.isFilenameFilterRegex())) {
            Toast.makeText(this, R.string.rule_edit_save_failed_filename_filter_incorrect, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            DataAccessLogic.saveRule(this, ruleBOTemporary);
            Toast.makeText(this, R.string.rule_edit_save_success, Toast.LENGTH_SHORT).show();
            // Update the original Rule for comparison
            ruleBOExisting = new RuleBO(this.ruleBOTemporary);
            return true;
        }
    }

    /**
     * Only called when the working copy equals the snapshot, so the snapshot's id is the saved
     * rule.
     */
    private void previewRule() {
        Log.d("RenameMyFiles", CLASS_NAME + "previewRule");
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra(ARG_RULE_ID, ruleBOExisting.getId());
        startActivity(intent);
    }

    private void runRule() {
        Log.d("RenameMyFiles", CLASS_NAME + "runRule");
        // Stays visible until the receiver gets the service's result broadcast and dismisses it.
        dialogProgress.show();
        // The service gets only the rule id and reads the rule itself.
        ServiceController.serviceStart(this, ruleBOExisting.getId());
    }

    /**
     * Asks for confirmation; "no" just closes the dialog and leaves the rule unchanged.
     */
    private void showDeleteDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(RuleEditActivity.this);
        dialog.setTitle(R.string.rule_edit_dialog_title);
        dialog.setMessage(R.string.rule_edit_dialog_message);

        dialog.setPositiveButton(R.string.rule_edit_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Deletes by the working copy's id, which is the loaded rule's id because this
                // dialog is only reachable for an existing rule.
                DataAccessLogic.deleteRule(RuleEditActivity.this, ruleBOTemporary.getId());
                Toast.makeText(RuleEditActivity.this, R.string.rule_edit_dialog_success, Toast.LENGTH_SHORT).show();
                // Closes right away; the result set in onCreate stays RESULT_OK.
                finish();
            }
        });
        dialog.setNegativeButton(R.string.rule_edit_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers three ways out when there are unsaved changes: save and exit, discard and exit, or
     * keep editing.
     */
    private void showDiscardChangesDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(RuleEditActivity.this);
        dialog.setTitle(R.string.rule_changes_dialog_title);

        dialog.setPositiveButton(R.string.rule_changes_dialog_save_and_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // On a validation failure the dialog closes but the activity stays open, with the
                // toast from saveRule saying what is wrong.
                if (saveRule()) {
                    dialog.dismiss();
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        // Leaves without writing; the stored rule keeps its last saved values.
        dialog.setNegativeButton(R.string.rule_changes_dialog_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNeutralButton(R.string.rule_changes_dialog_keep_editing, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The listener is attached after setChecked so the initial value does not count as a user
     * change.
     */
    private void setupCheckbox(boolean isActive, int field_to_setup) {

        CheckBox checkBox = findViewById(field_to_setup);
        checkBox.setChecked(isActive);

        checkBox.setOnCheckedChangeListener(this);
    }

    // handles checkboxes
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Dispatches on the view id; each known checkbox writes exactly one flag of the working
        // copy.
        if (buttonView.getId() == R.id.rule_edit_active) {
            ruleBOTemporary.setActive(isChecked);
            Log.d("RenameMyFiles", CLASS_NAME + "onItemSelected rule_edit_active " + isChecked);
        } else if (buttonView.getId() == R.id.rule_edit_ignore_case) {
            ruleBOTemporary.setIgnoreCase(isChecked);
            Log.d("RenameMyFiles", CLASS_NAME + "onItemSelected rule_edit_ignore_case " + isChecked);
        } else if (buttonView.getId() == R.id.rule_edit_regex) {
            ruleBOTemporary.setRegex(isChecked);
            Log.d("RenameMyFiles", CLASS_NAME + "onItemSelected rule_edit_regex " + isChecked);
        } else if (buttonView.getId() == R.id.rule_edit_include_subfolders) {
            ruleBOTemporary.setIncludeSubfolders(isChecked);
            Log.d("RenameMyFiles", CLASS_NAME + "onItemSelected rule_edit_include_subfolders " + isChecked);
        } else if (buttonView.getId() == R.id.rule_edit_overwrite_files) {
            ruleBOTemporary.setOverwriteFiles(isChecked);
            Log.d("RenameMyFiles", CLASS_NAME + "onItemSelected rule_edit_overwrite_files " + isChecked);
        } else if (buttonView.getId() == R.id.rule_edit_rename_also_directories) {
            ruleBOTemporary.setRenameAlsoDirectories(isChecked);
            Log.d("RenameMyFiles", CLASS_NAME + "onItemSelected rule_edit_rename_also_directories " + isChecked);
        } else if (buttonView.getId() == R.id.rule_edit_filename_filer_regex) {
            ruleBOTemporary.setFilenameFilterRegex(isChecked);
            Log.d("RenameMyFiles", CLASS_NAME + "onItemSelected rule_edit_filename_filer_regex " + isChecked);
        } else {
            // Reached only for a checkbox not handled above; it logs the content description
            // because the id gives no readable name.
            Log.w("RenameMyFiles", CLASS_NAME + "onItemSelected UNKNOWN " + buttonView.getContentDescription());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_info) {
            InfoDialog.show(RuleEditActivity.this);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves directly only without unsaved edits; otherwise the discard dialog decides.
        if (ruleBOTemporary.equals(ruleBOExisting)) {
            super.onBackPressed();
        } else {
            showDiscardChangesDialog();
        }
    }

    /**
     * With no folder yet the picker opens at its default place; otherwise it starts at the rule's
     * current folder.
     */
    protected void showFolderPicker() {

        String startFolder = ruleBOTemporary.getFolder();
        Log.d("RenameMyFiles", CLASS_NAME + "showFolderPicker startFolder " + startFolder);
        if ("".equals(startFolder)) {
            storageHelper.openFolderPicker(REQUEST_CODE_PICK_FOLDER);
        } else {
            // The stored folder is a URI string after a pick, and FileFullPath is built from that
            // string.
            FileFullPath fileFullPath = new FileFullPath(this, startFolder);
            storageHelper.openFolderPicker(REQUEST_CODE_PICK_FOLDER, fileFullPath);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        // Only the Done action is handled: it closes the keyboard and consumes the action. Any
        // other action returns false and gets default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Log.d("RenameMyFiles", CLASS_NAME + "onEditorAction EditorInfo.IME_ACTION_DONE");
            Utils.closeTheKeyboard(this);
            return true; // meanwhile true to hide the keyboard
        }
        return false;
    }

    /**
     * Restores the helper only when the activity is being recreated, then sets the callback that
     * receives the chosen folder.
     */
    private void setupSimpleStorage(Bundle savedInstanceState) {
        if(savedInstanceState!=null){
            storageHelper.onRestoreInstanceState(savedInstanceState);
        }
        storageHelper.setOnFolderSelected((requestCode, file) -> {

            // store the URI of the chosen folder in the rule
            String folderPathURI = file.getUri().toString();
            Log.d("RenameMyFiles", CLASS_NAME + "setOnFolderSelected folderPathURI " + folderPathURI);

            // The rule stores the folder's URI string, while the label shows the readable path of
            // the same folder.
            ruleBOTemporary.setFolder(folderPathURI);
            rule_edit_folder.setText(FileUtils.getPathToShowFromDocumentFile(file));

            // Re-checked after each pick so the warning matches the new folder.
            if (FileUtils.doesFolderExist(RuleEditActivity.this, ruleBOTemporary)) {
                rule_edit_folder_does_not_exist.setVisibility(View.GONE);
            } else {
                rule_edit_folder_does_not_exist.setVisibility(View.VISIBLE);
            }

            // The callback's return value is not used here; null satisfies its return type.
            return null;
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Helper state is written before the framework saves the rest of the activity.
        storageHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Also restored in onCreate; both calls read the same bundle.
        storageHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed to the helper's storage first so it can handle its own picker
        // requests.
        storageHelper.getStorage().onActivityResult(requestCode, resultCode, data);

        // Any OK result, whatever its request code, makes the returned URI's read and write access
        // persistent, so the rule's folder stays reachable after the app restarts.
        if (resultCode == RESULT_OK) {
            Log.d("RenameMyFiles", CLASS_NAME + "onActivityResult FOLDER CHOSEN: "
                    + "resultCode " + resultCode
                    + " requestCode " + requestCode);
            Uri treeUri = data.getData();
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can continue a folder pick that was waiting for a permission.
        storageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the text the service sends back after a run; the close button cancels the dialog.
     */
    private void showDialog(String notificationText) {

        new AlertDialog.Builder(RuleEditActivity.this)
                .setMessage(notificationText)
                .setTitle(R.string.rule_list_dialog_title)
                .setCancelable(true)
                .setNegativeButton(R.string.rule_list_dialog_button_close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                ).create().show();
    }

    /**
     * Handles the service's result broadcast: shows the text, cancels the notification and hides
     * the progress dialog. An intent without extras is only logged.
     */
    private final BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The text is read from the "PARAM_NOTIFICATION_TEXT" extra and may be null if the
                // extra is missing.
                String notificationText = intent.getStringExtra("PARAM_NOTIFICATION_TEXT");
                Log.i("RenameMyFiles", CLASS_NAME + "getDataFromIntent notificationText " + notificationText);
                showDialog(notificationText);
                NotificationUtils.cancelNotification(context);
                dialogProgress.dismiss();
            } else {
                Log.e("RenameMyFiles", CLASS_NAME + "getDataFromIntent NO DATA");
            }
        }
    };

    /**
     * Registered as not exported, so only broadcasts from inside this app reach it. Android 13 and
     * later use the framework flag; older versions go through ContextCompat. An
     * IllegalArgumentException during registration is swallowed.
     */
    public void registerBroadcastReceiver(){
        Log.d("RenameMyFiles", CLASS_NAME + "registerBroadcastReceiver");
        try {
            // Important to think about RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(br, new IntentFilter("co.prilevia.secco.renamemyfiles"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextCompat.registerReceiver(this, br, new IntentFilter("co.prilevia.secco.renamemyfiles"), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Any exception is ignored, e.g. the IllegalArgumentException thrown when the receiver is not
     * registered.
     */
    public void unregisterBroadcastReceiver(){
        Log.d("RenameMyFiles", CLASS_NAME + "unregisterBroadcastReceiver");
        try {
            unregisterReceiver(br);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        // No broadcast is received while the activity is paused.
        unregisterBroadcastReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on every resume means results are received whenever the screen is in
        // front.
        registerBroadcastReceiver();
        // Passes the activity to the progress dialog on each resume.
        dialogProgress.onResume(this);
    }
}
