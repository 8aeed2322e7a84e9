/*
 * Drives PreviewActivity for a stored rule, opened either directly with a rule id or with the
 * intent that a rule row's preview button starts. The matching files arrive asynchronously, so
 * each test polls the list count before checking the header, the old and new paths, the empty
 * view, and how the pro options widen the set of listed files.
 */
package co.prilevia.secco.renamemyfiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The preview of a rule: which files match and what they would be called.
 */
public class PreviewTest extends AppTestCase {

    /**
     * Opens the preview with the rule id passed under the ARG_RULE_ID extra.
     */
    private PreviewActivity preview(int ruleId) {
        return Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra("ARG_RULE_ID", ruleId)).setup().get();
    }

    private static String header(PreviewActivity preview) {
        return text(preview.findViewById(android.R.id.content), R.id.header_info);
    }

    @Test
    public void previewFromTheRowListsOldAndNewPathsOfMatchingFiles() throws Exception {
        // Of the four files, only IMG_1.jpg and IMG_22.jpg end with .jpg and also match the
        // pattern; IMG_3.png fails the filter and note.jpg fails the pattern, which gives a count
        // of 2.
        folder("DCIM", "IMG_1.jpg", "IMG_22.jpg", "IMG_3.png", "note.jpg");
        RuleBO rule = saveRule("Photos", "DCIM", "IMG_(\\d+)", "photo_$1");
        rule.setRegex(true);
        rule.setFilenameFilter("*.jpg");
        DataAccessLogic.saveRule(app, rule);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.findViewById(R.id.rule_list), 0).findViewById(R.id.element_rule_button_preview).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        ListView files = preview.findViewById(R.id.fileGridView);
        AppHost.waitFor(() -> files.getCount() == 2);
        assertEquals(app.getString(R.string.activity_preview_header_info, 2), header(preview));
        View row = row(files, 0);
        String old = text(row, R.id.list_element_file_top_right);
        // Row order is not fixed, so the expected new path is chosen from the old path in the
        // first row: IMG_1 becomes photo_1 and IMG_22 becomes photo_22.
        String expected = old.equals("primary:DCIM/IMG_1.jpg") ? "primary:DCIM/photo_1.jpg" : "primary:DCIM/photo_22.jpg";
        assertEquals(app.getString(R.string.activity_preview_new_path, expected), text(row, R.id.list_element_file_bottom_right));
        assertEquals(View.GONE, preview.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void previewWithoutMatchesSaysSo() throws Exception {
        folder("DCIM", "a.jpg");
        saveRule("Photos", "DCIM", "IMG_", "photo_");
        PreviewActivity preview = preview(1);
        // a.jpg does not contain IMG_, so no file matches and the header switches to its no-match
        // text.
        AppHost.waitFor(() -> app.getString(R.string.activity_preview_header_info_no).equals(header(preview)));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void subfoldersAndFoldersAreOptionsOfPro() throws Exception {
        // One file sits at the top of DCIM and one in a subfolder whose own name also starts with
        // IMG_.
        folder("DCIM/IMG_sub", "IMG_2.jpg");
        folder("DCIM", "IMG_1.jpg");
        saveRule("Photos", "DCIM", "IMG_", "photo_");
        Intent editIntent = new Intent(app, RuleEditActivity.class).putExtra("ARG_RULE_ID", 1);
        RuleEditActivity edit = Robolectric.buildActivity(RuleEditActivity.class, editIntent).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.rule_edit_include_subfolders).getVisibility());
        // Without pro only the top-level file counts, giving 1; with subfolders and folders
        // included, the subfolder and its file are added, giving 3.
        ListView files = preview(1).findViewById(R.id.fileGridView);
        AppHost.waitFor(() -> files.getCount() == 1);

        AppHost.newProcess();
        installPro();
        edit = Robolectric.buildActivity(RuleEditActivity.class, editIntent).setup().get();
        ((CheckBox) edit.findViewById(R.id.rule_edit_include_subfolders)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.rule_edit_rename_also_directories)).setChecked(true);
        edit.findViewById(R.id.rule_edit_save).performClick();
        ListView all = preview(1).findViewById(R.id.fileGridView);
        AppHost.waitFor(() -> all.getCount() == 3);
    }
}
