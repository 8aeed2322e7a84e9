package co.prilevia.secco.renamemyfiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;

import co.prilevia.secco.commons.Utils;
import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.service.RenameService;
import co.prilevia.secco.renamemyfiles.utils.StatisticsUtils;

import com.android.externalstorage.ExternalStorageProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric does not do by itself: a fresh process's state, the device's
 * storage documents provider over a folder of this machine, the primary storage volume, and the
 * services that the app starts.
 */
public class AppHost {

    /** A new process: the app's process-wide caches start empty. */
    public static void newProcess() throws ReflectiveOperationException {
        setStatic(DataAccessLogic.class, "dbHandler", null);
        setStatic(DataAccessLogic.class, "ruleBOArrayList", null);
        setStatic(Utils.class, "firstProCheck", true);
        setStatic(Utils.class, "isPro", false);
        StatisticsUtils.getStatisticsArrayList().clear();
    }

    /** Serves the folder as the device's primary storage and lets the app set exact alarms. */
    public static void serveFolder(File folder) {
        Application application = RuntimeEnvironment.getApplication();
        ExternalStorageProvider.setRootFolder(folder);
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        shadowOf(application.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal storage",
                        UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED)
                        .setIsPrimary(true).setIsEmulated(true).build());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** The tree URI that the folder picker gives for a folder below the served one. */
    public static String treeUri(String path) {
        return DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + path).toString();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the service that the app asked for last, with that intent; null when none was asked for. */
    public static ServiceController<RenameService> startRequestedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return intent == null ? null : Robolectric.buildService(RenameService.class, intent).create().startCommand(0, 1);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
