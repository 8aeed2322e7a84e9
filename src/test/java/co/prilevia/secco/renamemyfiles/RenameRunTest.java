package co.prilevia.secco.renamemyfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.ListView;
import android.widget.TextView;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RenameLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Renaming runs: from the rule list to the files on disk, the summary, the notification and the log.
 */
public class RenameRunTest extends AppTestCase {

    private boolean runFinished() {
        ArrayList<RenameLog> log = DataAccessLogic.getRenameLogList(app);
        return log.stream().anyMatch(entry -> entry.getRenameResultCode() > 1001);
    }

    @Test
    public void runFromTheRuleListRenamesAndShowsSummaryAndLog() throws Exception {
        File dcim = folder("DCIM", "IMG_1.jpg", "IMG_2.jpg", "photo_2.jpg");
        saveRule("Photos", "DCIM", "IMG_", "photo_");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.rule_list);

        row(list, 0).findViewById(R.id.element_rule_button_run).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppHost.startRequestedService();
        AppHost.waitFor(() -> !progress.isShowing());

        assertEquals(app.getString(R.string.notification_service_finished, 1, 1, 1), dialogText(android.R.id.message));
        assertTrue(new File(dcim, "photo_1.jpg").exists());
        assertTrue(new File(dcim, "IMG_2.jpg").exists());

        activity.findViewById(R.id.main_tab_log).performClick();
        ListView log = activity.findViewById(R.id.fileGridView);
        assertEquals(4, log.getCount());
        TextView renamed = null;
        TextView refused = null;
        for (int i = 0; i < log.getCount(); i++) {
            TextView result = row(log, i).findViewById(R.id.list_element_file_bottom_right);
            if (result.getText().toString().equals(app.getString(R.string.list_element_file_rename_log_ok, "photo_1.jpg"))) {
                renamed = result;
            } else if (result.getText().toString().equals(app.getString(R.string.list_element_file_rename_log_error1, "photo_2.jpg"))) {
                refused = result;
            }
        }
        assertEquals(app.getColor(R.color.lightThemeTextColor), renamed.getCurrentTextColor());
        assertEquals(app.getColor(android.R.color.holo_red_dark), refused.getCurrentTextColor());
    }

    @Test
    public void runEndingWhileThePageIsPausedClosesTheProgressOnResume() throws Exception {
        folder("DCIM", "IMG_1.jpg");
        saveRule("Photos", "DCIM", "IMG_", "photo_");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.rule_list);
        row(list, 0).findViewById(R.id.element_rule_button_run).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();

        controller.pause();
        AppHost.startRequestedService();
        AppHost.waitFor(this::runFinished);
        assertTrue(progress.isShowing());
        controller.resume();
        assertFalse(progress.isShowing());
    }
}
