package co.prilevia.secco.renamemyfiles;

import android.app.Application;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
