/*
 * Tests DataAccessLogic's stored data, starting each test in a fresh process. The rule tests cover
 * id assignment, the insert limit and which rules show in each sort order setting. Other tests
 * check that the rename log lists newest first and can be cleared. Databases from versions 1
 * through 4 are built by hand with raw SQL and must upgrade without losing their rule or log rows.
 */
package co.prilevia.secco.renamemyfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.preference.PreferenceManager;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RenameLog;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Rules and the rename log as the app stores them, the list settings, and old databases.
 */
public class DataTest extends AppTestCase {

    /**
     * Ids of the rules getRulesToShow returns, in its order, so both filtering and sorting can be
     * compared.
     */
    private List<Integer> shownIds() {
        return DataAccessLogic.getRulesToShow(app).stream().map(RuleBO::getId).collect(Collectors.toList());
    }

    /**
     * Inserts one log entry through the list-based insert.
     */
    private void log(String rule, int code, String oldPath, String newName) {
        DataAccessLogic.insertRenameLogList(app, new ArrayList<>(Arrays.asList(new RenameLog(rule, code, oldPath, newName))));
    }

    /** A saved rule with every field set, flags mixed so that swapped columns or keys show. */
    private RuleBO saveFullRule(String name) {
        RuleBO rule = new RuleBO();
        rule.setName(name);
        rule.setFolder(AppHost.treeUri("DCIM"));
        // A regex with a group that the replacement refers to as $1.
        rule.setReplaceWhat("(\\d+)");
        rule.setReplaceWith("n$1");
        rule.setIgnoreCase(true);
        rule.setIncludeSubfolders(true);
        rule.setRenameAlsoDirectories(true);
        rule.setFilenameFilter("IMG_.*");
        rule.setFilenameFilterRegex(true);
        DataAccessLogic.saveRule(app, rule);
        return rule;
    }

    /**
     * Ids start at 1 and rise by one. An update keeps the id. Without pro the limit here is three
     * rules, inactive ones included. Deleting a rule frees a place but does not free its id.
     */
    @Test
    public void rulesGetNextIdsKeepThemOnUpdateAndCountTowardsTheLimit() throws Exception {
        RuleBO first = saveFullRule("First");
        assertEquals(1, first.getId());
        // A round trip through JSON must give an equal rule.
        assertTrue(new RuleBO(first.getJSONObject()).equals(first));

        assertEquals(2, saveRule("Second", "DCIM", "a", "b").getId());
        assertTrue(DataAccessLogic.canInsertRule(app));
        RuleBO third = saveRule("Third", "DCIM", "c", "d");
        third.setActive(false);
        third.setName("Third off");
        DataAccessLogic.saveRule(app, third);
        assertEquals(3, third.getId());
        assertEquals("Third off", DataAccessLogic.getRuleBOByID(app, 3).getName());
        // inactive rules count too
        assertFalse(DataAccessLogic.canInsertRule(app));

        DataAccessLogic.deleteRule(app, 2);
        assertNull(DataAccessLogic.getRuleBOByID(app, 2));
        assertTrue(DataAccessLogic.canInsertRule(app));
        // The next id is 4, not the freed 2.
        assertEquals(4, saveRule("Fourth", "DCIM", "e", "f").getId());
    }

    /**
     * With default settings the inactive Gamma (id 2) is left out, leaving ids 1 and 3.
     */
    @Test
    public void listOrderAndInactiveRulesFollowSettings() {
        saveRule("Beta", "DCIM", "a", "b");
        RuleBO gamma = saveRule("Gamma", "DCIM", "a", "b");
        saveRule("Alpha", "DCIM", "a", "b");
        gamma.setActive(false);
        DataAccessLogic.saveRule(app, gamma);
        assertEquals(Arrays.asList(1, 3), shownIds());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_show_inactive_rules_key), true).commit();
        // The ids are Beta 1, Gamma 2 and Alpha 3. Order "1" expects ascending ids and "2"
        // descending ids. Order "3" expects names A to Z, so Alpha, Beta, Gamma gives 3, 1, 2.
        // Order "4" expects names Z to A, which gives 2, 1, 3.
        String[][] orders = {{"1", "[1, 2, 3]"}, {"2", "[3, 2, 1]"}, {"3", "[3, 1, 2]"}, {"4", "[2, 1, 3]"}};
        for (String[] order : orders) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(app.getString(R.string.settings_order_by_key), order[0]).commit();
            // The rule data is reloaded after each setting change, before the shown list is read.
            DataAccessLogic.refreshRuleData(app);
            assertEquals("order " + order[0], order[1], shownIds().toString());
        }
    }

    @Test
    public void renameLogIsNewestFirstAndCanBeCleared() throws Exception {
        log("Photos", RenameLog.RENAME_OK, "primary:DCIM/IMG_1.jpg", "photo_1.jpg");
        // The pause makes the two entries' times differ, so newest-first gives a fixed order.
        Thread.sleep(5);
        log("Docs", RenameLog.RENAME_FAILED_ANOTHER_FILE_EXISTS, "primary:Docs/a.txt", "b.txt");

        List<RenameLog> list = DataAccessLogic.getRenameLogList(app);
        assertEquals(2, list.size());
        assertEquals("Docs", list.get(0).getRuleName());
        assertEquals(RenameLog.RENAME_FAILED_ANOTHER_FILE_EXISTS, list.get(0).getRenameResultCode());
        assertEquals("primary:Docs/a.txt", list.get(0).getFilenameOldWithPath());
        assertEquals("b.txt", list.get(0).getFilenameNew());

        DataAccessLogic.deleteAllRenameLogList(app);
        assertTrue(DataAccessLogic.getRenameLogList(app).isEmpty());
    }

    @Test
    public void oldDatabasesAreUpgradedKeepingRulesAndLog() throws Exception {
        // Reflection reaches the open database helper so that it can be closed before the file is
        // deleted and rebuilt.
        Field handler = DataAccessLogic.class.getDeclaredField("dbHandler");
        handler.setAccessible(true);
        // Each version adds to the schema. Version 2 adds the rename_log table, 3 adds
        // _rename_also_directories and 4 adds _filename_filter.
        for (int version = 1; version <= 4; version++) {
            if (handler.get(null) != null) {
                ((SQLiteOpenHelper) handler.get(null)).close();
            }
            AppHost.newProcess();
            // The old schema is written by hand and stamped with its version, so opening through
            // DataAccessLogic must upgrade it.
            app.deleteDatabase("rules.db");
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("rules.db"), null);
            db.execSQL("CREATE TABLE rules(_rule_id INTEGER PRIMARY KEY, _active TEXT DEFAULT 'Y', _name TEXT,"
                    + " _folder TEXT, _replace_what TEXT, _replace_with TEXT, _ignore_case TEXT DEFAULT 'N',"
                    + " _regex TEXT DEFAULT 'N', _include_subfolders TEXT DEFAULT 'N', _overwrite_files TEXT DEFAULT 'N'"
                    + (version >= 3 ? ", _rename_also_directories TEXT DEFAULT 'N'" : "")
                    + (version >= 4 ? ", _filename_filter TEXT" : "") + ")");
            // Rule 7 is stored inactive with ignore case on; only the version 4 row sets the
            // filter column, to an empty string.
            db.execSQL("INSERT INTO rules(_rule_id, _active, _name, _folder, _replace_what, _replace_with, _ignore_case"
                    + (version >= 4 ? ", _filename_filter) VALUES (7, 'N', 'Old', 'f', 'IMG_', 'photo_', 'Y', '')"
                    : ") VALUES (7, 'N', 'Old', 'f', 'IMG_', 'photo_', 'Y')"));
            if (version >= 2) {
                db.execSQL("CREATE TABLE rename_log(_id INTEGER PRIMARY KEY, _timestamp INTEGER, _rule_name TEXT,"
                        + " _result_code INTEGER, _filename_new TEXT, _filename_old_with_path TEXT)");
                db.execSQL("INSERT INTO rename_log VALUES (1, 1000, 'Old', -1, 'photo_1.jpg', 'primary:DCIM/IMG_1.jpg')");
            }
            db.setVersion(version);
            db.close();

            String at = "from version " + version;
            RuleBO old = DataAccessLogic.getRuleBOByID(app, 7);
            assertEquals(at, "photo_", old.getReplaceWith());
            assertTrue(at, old.isIgnoreCase() && !old.isActive());
            // Flags missing from older schemas must read back as "N".
            assertEquals(at, "N", old.getRenameAlsoDirectories());
            assertEquals(at, "N", old.getFilenameFilterRegex());
            // complete, so the file loading that compares it with the stored rule can end
            assertTrue(at, old.equals(new RuleBO(old)));
            RuleBO added = saveFullRule("New");
            // The new rule's id follows the highest stored id, 7.
            assertEquals(at, 8, added.getId());
            assertTrue(at, DataAccessLogic.getRuleBOByID(app, 8).equals(added));

            log("New", RenameLog.RENAME_OK, "primary:DCIM/a.jpg", "b.jpg");
            List<RenameLog> list = DataAccessLogic.getRenameLogList(app);
            // Version 1 has no log table, so only the new entry is listed; later versions also
            // keep the old entry. The new entry comes first because its time is later than the
            // stored 1000.
            assertEquals(at, version >= 2 ? 2 : 1, list.size());
            assertEquals(at, "b.jpg", list.get(0).getFilenameNew());
        }
    }
}
