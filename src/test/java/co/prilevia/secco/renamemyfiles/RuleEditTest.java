/*
 * Drives RuleEditActivity under Robolectric, built either from an intent carrying ARG_RULE_ID or
 * from the intent that MainActivity starts for a result. Each test fills the EditText fields,
 * clicks buttons, then reads the latest toast, dialog or started intent to see what the screen
 * did. The folder picker is never shown: its pending request is answered with a tree URI from
 * AppHost. Stored rules are checked through DataAccessLogic by id, with the first saved rule
 * expected at id 1 and the next at id 2.
 */
package co.prilevia.secco.renamemyfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The edit screen: adding, editing, copying and deleting rules, and the checks before a save.
 */
public class RuleEditTest extends AppTestCase {

    /**
     * setup() runs create, start and resume, so the views and their listeners exist before a test
     * types into or clicks them.
     */
    private RuleEditActivity edit(Intent intent) {
        return Robolectric.buildActivity(RuleEditActivity.class, intent).setup().get();
    }

    /**
     * The tests pass -1 to open an empty screen and 1 to load the first saved rule.
     */
    private RuleEditActivity edit(int ruleId) {
        return edit(new Intent(app, RuleEditActivity.class).putExtra("ARG_RULE_ID", ruleId));
    }

    /**
     * Casts to EditText, so the id must name an editable field; any other view type fails with a
     * ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Gives the latest toast shown in the test, not necessarily one raised by this click, so a
     * click that shows no toast returns an earlier message.
     */
    private static String save(Activity activity) {
        activity.findViewById(R.id.rule_edit_save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Chooses the folder below the storage in the folder picker. */
    private static void pickFolder(Activity activity, String path) {
        // The click must start the document-tree picker for a result; the next line takes that
        // pending request and checks its action.
        activity.findViewById(R.id.rule_edit_folder).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Answers that same intent with RESULT_OK and a tree URI for the path; the path need not
        // exist, which the save-check test relies on with "Gone".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(AppHost.treeUri(path))));
    }

    /**
     * A new rule hides the delete button. The list refreshes only after MainActivity receives the
     * edit result, and the count of matching files arrives later, hence the wait until row 0 shows
     * 1, the single IMG_1.jpg in DCIM.
     */
    @Test
    public void addRuleFromTheListWithTheFolderPicker() throws Exception {
        folder("DCIM", "IMG_1.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_rule).performClick();
        Intent editIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        RuleEditActivity edit = edit(editIntent);
        assertEquals(app.getString(R.string.rule_edit_title_new_rule), edit.getTitle().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.rule_edit_delete).getVisibility());

        type(edit, R.id.rule_edit_name, "Photos");
        type(edit, R.id.rule_edit_replace_what, "IMG_");
        type(edit, R.id.rule_edit_replace_with, "photo_");
        pickFolder(edit, "DCIM");
        // The field shows the document id "primary:DCIM" rather than the tree URI.
        assertEquals("primary:DCIM", text(edit.findViewById(android.R.id.content), R.id.rule_edit_folder));
        assertEquals(View.GONE, edit.findViewById(R.id.rule_edit_folder_does_not_exist).getVisibility());
        assertEquals(app.getString(R.string.rule_edit_save_success), save(edit));
        // startsWith rather than equals, so the stored folder may carry more text after the tree
        // URI.
        assertTrue(DataAccessLogic.getRuleBOByID(app, 1).getFolder().startsWith(AppHost.treeUri("DCIM")));

        shadowOf(main).receiveResult(editIntent, Activity.RESULT_OK, null);
        ListView list = main.findViewById(R.id.rule_list);
        // Waits until row 0 exists and shows 1, instead of asserting at once.
        AppHost.waitFor(() -> row(list, 0) != null && "1".equals(text(row(list, 0), R.id.element_rule_number_files_matching)));
        assertEquals("Photos", text(row(list, 0), R.id.element_rule_name));
    }

    /**
     * Each save stops at the first failing check, in this order: name, folder (none picked or
     * missing), empty replace-what, invalid regex, invalid filename filter.
     */
    @Test
    public void saveChecksInOrderAndSavesNothingUntilAllPass() throws Exception {
        folder("DCIM");
        RuleEditActivity edit = edit(-1);
        assertEquals(app.getString(R.string.rule_edit_save_failed_title), save(edit));
        type(edit, R.id.rule_edit_name, "Photos");
        assertEquals(app.getString(R.string.rule_edit_save_failed_folder), save(edit));
        // A folder that was not created shows the warning, and the save still fails on the folder.
        pickFolder(edit, "Gone");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rule_edit_folder_does_not_exist).getVisibility());
        assertEquals(app.getString(R.string.rule_edit_save_failed_folder), save(edit));
        pickFolder(edit, "DCIM");
        assertEquals(app.getString(R.string.rule_edit_save_failed_replace_what_empty), save(edit));
        // Turns regex on, so "IMG_(" is now read as a pattern and rejected for its unclosed group.
        edit.findViewById(R.id.rule_edit_regex).performClick();
        type(edit, R.id.rule_edit_replace_what, "IMG_(");
        assertEquals(app.getString(R.string.rule_edit_save_failed_replace_what_incorrect), save(edit));
        type(edit, R.id.rule_edit_replace_what, "IMG_(\\d)");
        type(edit, R.id.rule_edit_filename_filter, "IMG*.*");
        assertEquals(app.getString(R.string.rule_edit_save_failed_filename_filter_incorrect), save(edit));
        // No rule 1 exists after five failed saves, so none of them wrote anything.
        assertNull(DataAccessLogic.getRuleBOByID(app, 1));

        type(edit, R.id.rule_edit_filename_filter, "IMG*");
        assertEquals(app.getString(R.string.rule_edit_save_success), save(edit));
        RuleBO saved = DataAccessLogic.getRuleBOByID(app, 1);
        assertTrue(saved.isRegex());
        assertEquals("IMG_(\\d)", saved.getReplaceWhat());
        assertEquals("IMG*", saved.getFilenameFilter());
    }

    /**
     * With unsaved edits, run and preview only show a toast and start nothing. Back opens a dialog
     * whose neutral button keeps editing, negative discards and positive saves before closing.
     */
    @Test
    public void editAsksBeforeLeavingUnsavedChangesAndRefusesRunAndPreview() throws Exception {
        folder("DCIM");
        saveRule("Photos", "DCIM", "IMG_", "photo_");
        RuleEditActivity edit = edit(1);
        assertEquals(app.getString(R.string.rule_edit_title_modify_rule, "Photos"), edit.getTitle().toString());
        type(edit, R.id.rule_edit_name, "Pictures");
        edit.findViewById(R.id.rule_edit_run).performClick();
        assertEquals(app.getString(R.string.rule_edit_save_needed_run), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.rule_edit_preview).performClick();
        assertEquals(app.getString(R.string.rule_edit_save_needed_preview), ShadowToast.getTextOfLatestToast());
        // The service is looked up on the application, since run starts it from there.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(edit).getNextStartedActivity());

        edit.onBackPressed();
        assertEquals(app.getString(R.string.rule_changes_dialog_title), dialogText(androidx.appcompat.R.id.alertTitle));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL); // keep editing
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // discard
        assertTrue(edit.isFinishing());
        // Discarding left the stored name unchanged.
        assertEquals("Photos", DataAccessLogic.getRuleBOByID(app, 1).getName());

        // A new activity loads the rule again from storage.
        edit = edit(1);
        type(edit, R.id.rule_edit_name, "Pictures");
        edit.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // save and exit
        assertTrue(edit.isFinishing());
        assertEquals("Pictures", DataAccessLogic.getRuleBOByID(app, 1).getName());

        // With nothing unsaved, preview passes the id as ARG_RULE_ID and run passes it as
        // PARAM_RULE_ID; the two extras have different names.
        edit = edit(1);
        edit.findViewById(R.id.rule_edit_preview).performClick();
        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("ARG_RULE_ID", -1));
        edit.findViewById(R.id.rule_edit_run).performClick();
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("PARAM_RULE_ID", -1));
    }

    /**
     * Popup item 5 is copy. The copy opens with " (cloned)" added to the name, is saved as rule 2,
     * and leaves rule 1 unchanged.
     */
    @Test
    public void copyFromThePopupSavesANewPrefilledRule() throws Exception {
        folder("DCIM");
        saveRule("Photos", "DCIM", "IMG_", "photo_");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.findViewById(R.id.rule_list), 0).performClick();
        clickPopupItem(5); // copy
        RuleEditActivity edit = edit(shadowOf(main).getNextStartedActivityForResult().intent);
        assertEquals("Photos (cloned)", ((EditText) edit.findViewById(R.id.rule_edit_name)).getText().toString());
        assertEquals(app.getString(R.string.rule_edit_save_success), save(edit));
        RuleBO copy = DataAccessLogic.getRuleBOByID(app, 2);
        assertEquals("Photos (cloned)", copy.getName());
        assertEquals("IMG_", copy.getReplaceWhat());
        assertEquals("Photos", DataAccessLogic.getRuleBOByID(app, 1).getName());
    }

    /**
     * The info menu item opens its dialog first; delete then asks for confirmation, and the
     * positive button removes rule 1 and closes the screen.
     */
    @Test
    public void deleteFromTheEditScreenAfterConfirmation() throws Exception {
        folder("DCIM");
        saveRule("Photos", "DCIM", "IMG_", "photo_");
        RuleEditActivity edit = edit(1);
        shadowOf(edit).clickMenuItem(R.id.menu_info);
        assertEquals(app.getString(R.string.dialog_info_title), dialogText(androidx.appcompat.R.id.alertTitle));
        edit.findViewById(R.id.rule_edit_delete).performClick();
        assertEquals(app.getString(R.string.rule_edit_dialog_message), dialogText(android.R.id.message));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(DataAccessLogic.getRuleBOByID(app, 1));
        assertTrue(edit.isFinishing());
    }

    /**
     * With three rules, add is refused with a toast and starts no activity, while editing row 0
     * still opens rule 1.
     */
    @Test
    public void aFourthRuleNeedsPro() throws Exception {
        folder("DCIM");
        for (String name : new String[]{"a", "b", "c"}) {
            saveRule(name, "DCIM", "x", "y");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_rule).performClick();
        assertEquals(app.getString(R.string.pro_version_add_rule), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        row(main.findViewById(R.id.rule_list), 0).findViewById(R.id.element_rule_button_edit).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("ARG_RULE_ID", -1));

        // A fresh process and a new MainActivity come after installPro, so the limit is checked
        // again from the start.
        AppHost.newProcess();
        installPro();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_rule).performClick();
        assertEquals(RuleEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
