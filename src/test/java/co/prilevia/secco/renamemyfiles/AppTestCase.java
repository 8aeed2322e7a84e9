package co.prilevia.secco.renamemyfiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

/**
 * Each test: a new process of the app, with a temporary folder served as the device's storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    protected Application app;

    @Before
    public void startHost() throws Exception {
        AppHost.newProcess();
        app = RuntimeEnvironment.getApplication();
        AppHost.serveFolder(storage.getRoot());
    }

    /** Makes the folder below the storage with the given empty files. */
    protected File folder(String path, String... files) throws IOException {
        File folder = new File(storage.getRoot(), path);
        folder.mkdirs();
        for (String file : files) {
            new File(folder, file).createNewFile();
        }
        return folder;
    }

    /** Saves a literal, case-sensitive rule over the folder below the storage. */
    protected RuleBO saveRule(String name, String path, String replaceWhat, String replaceWith) {
        RuleBO rule = new RuleBO();
        rule.setName(name);
        rule.setFolder(AppHost.treeUri(path));
        rule.setReplaceWhat(replaceWhat);
        rule.setReplaceWith(replaceWith);
        DataAccessLogic.saveRule(app, rule);
        return rule;
    }

    /** Installs the pro app, signed as this app: the only way a test makes pro true. */
    protected void installPro() {
        Signature signature = new Signature("00");
        PackageInfo pro = new PackageInfo();
        pro.packageName = "co.prilevia.secco.renamemyfilespro";
        pro.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).installPackage(pro);
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.signatures = new Signature[]{signature};
    }

    /** The row at the position, after laying the list out as a screen would. */
    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list.getChildAt(position);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the latest dialog's view with the id, such as android.R.id.message. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : text(dialog.getWindow().getDecorView(), id);
    }

    /** Clicks a button of the latest dialog, such as DialogInterface.BUTTON_POSITIVE. */
    protected static void clickDialogButton(int which) throws InterruptedException {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppHost.waitFor(() -> true);
    }

    /** Picks the item at the position of the popup menu that shows last. */
    protected void clickPopupItem(int position) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        row(list, position);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
