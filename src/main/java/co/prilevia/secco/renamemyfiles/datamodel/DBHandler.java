/*
 * Stores rename rules and a rename log in an SQLite database through Android's SQLiteOpenHelper.
 * Each package-level data method first calls openDB, which opens one shared writable connection on
 * first use. Opening that connection is what makes the helper run onCreate on a fresh install, or
 * onUpgrade when the stored version is older than DATABASE_VERSION. Rules are written and read as
 * RuleBO objects, one row per rule, keyed by an id this class assigns from the current maximum.
 * Log entries are inserted in batches and read back newest first as RenameLog objects. Rule flag
 * columns are TEXT with 'Y' or 'N' defaults.
 */
package co.prilevia.secco.renamemyfiles.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {

    private static final String CLASS_NAME = "DBHandler ";
    private static final String DATABASE_NAME = "rules.db";
    /**
     * Raising this makes getWritableDatabase call onUpgrade with the stored version as oldVersion.
     * onCreate builds the current tables directly, so onCreate and the chain of upgrade steps must
     * end with the same schema.
     */
    private static final int DATABASE_VERSION = 5;

    private static final String TABLE_RULES = "rules";
    static final String COLUMN_RULE_ID = "_rule_id";
    static final String COLUMN_RULE_ACTIVE = "_active";
    static final String COLUMN_RULE_NAME = "_name";
    static final String COLUMN_RULE_FOLDER = "_folder";
    static final String COLUMN_RULE_REPLACE_WHAT = "_replace_what";
    static final String COLUMN_RULE_REPLACE_WITH = "_replace_with";
    static final String COLUMN_RULE_INCLUDE_SUBFOLDERS = "_include_subfolders";
    static final String COLUMN_RULE_OVERWRITE_FILES = "_overwrite_files";
    static final String COLUMN_RULE_IGNORE_CASE = "_ignore_case";
    static final String COLUMN_RULE_REGEX = "_regex";
    static final String COLUMN_RULE_RENAME_ALSO_DIRECTORIES = "_rename_also_directories";
    static final String COLUMN_RULE_FILENAME_FILTER = "_filename_filter";
    static final String COLUMN_RULE_FILENAME_FILTER_REGEX = "_filename_filter_regex";

    /**
     * Connection cached by openDB and shared by all queries. It is null until the first data call
     * and is reopened if it has been closed.
     */
    private SQLiteDatabase dbSqLiteDatabase;

    DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets the full current schema in one step, including every column the
        // upgrade steps add. Each rule flag defaults to 'N' except the active flag, which defaults
        // to 'Y'. insertRule puts every column explicitly, so these defaults fill rows that
        // already exist when ALTER TABLE adds a column in onUpgrade.
        String CREATE_RULES_TABLE = "CREATE TABLE " + TABLE_RULES + "("
                + COLUMN_RULE_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_RULE_ACTIVE + " TEXT DEFAULT 'Y', "
                + COLUMN_RULE_NAME + " TEXT, "
                + COLUMN_RULE_FOLDER + " TEXT, "
                + COLUMN_RULE_REPLACE_WHAT + " TEXT, "
                + COLUMN_RULE_REPLACE_WITH + " TEXT, "
                + COLUMN_RULE_IGNORE_CASE + " TEXT DEFAULT 'N', "
                + COLUMN_RULE_REGEX + " TEXT DEFAULT 'N', "
                + COLUMN_RULE_INCLUDE_SUBFOLDERS + " TEXT DEFAULT 'N', "
                + COLUMN_RULE_OVERWRITE_FILES + " TEXT DEFAULT 'N', "
                + COLUMN_RULE_RENAME_ALSO_DIRECTORIES + " TEXT DEFAULT 'N', "
                + COLUMN_RULE_FILENAME_FILTER + " TEXT, "
                + COLUMN_RULE_FILENAME_FILTER_REGEX + " TEXT DEFAULT 'N' "
                + ");";

        db.execSQL(CREATE_RULES_TABLE);
        Log.i("RenameMyFiles", CLASS_NAME + "onCreate CREATED " + TABLE_RULES);

        // Same definition as the table created by the version-1 upgrade step; a change here needs
        // the same change there.
        String CREATE_RENAME_LOG_TABLE = "CREATE TABLE " + TABLE_RENAME_LOG + "("
                + COLUMN_RENAME_LOG_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_RENAME_LOG_TIMESTAMP + " INTEGER, "
                + COLUMN_RENAME_LOG_RULE_NAME + " TEXT, "
                + COLUMN_RENAME_LOG_RESULT_CODE + " INTEGER, "
                + COLUMN_RENAME_LOG_FILENAME_NEW + " TEXT, "
                + COLUMN_RENAME_LOG_FILENAME_OLD_WITH_PATH + " TEXT"
                + ");";
        db.execSQL(CREATE_RENAME_LOG_TABLE);
        Log.i("RenameMyFiles", CLASS_NAME + "onCreate CREATED " + TABLE_RENAME_LOG);
    }

    /**
     * Worked example: a database stored at version 1 gets the log table and then the three new
     * rule columns, while one at version 4 only gets the filename-filter-regex column. There is no
     * case for version 5 or higher, so such a value changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("RenameMyFiles", CLASS_NAME + "onUpgrade oldVersion: " + oldVersion + " newVersion " + newVersion);
        // cases fall through so every later upgrade step is applied too
        switch (oldVersion) {
            case 1:
                Log.i("RenameMyFiles", CLASS_NAME + "onUpgrade oldVersion 1");
                String CREATE_RENAME_LOG_TABLE = "CREATE TABLE " + TABLE_RENAME_LOG + "("
                        + COLUMN_RENAME_LOG_ID + " INTEGER PRIMARY KEY, "
                        + COLUMN_RENAME_LOG_TIMESTAMP + " INTEGER, "
                        + COLUMN_RENAME_LOG_RULE_NAME + " TEXT, "
                        + COLUMN_RENAME_LOG_RESULT_CODE + " INTEGER, "
                        + COLUMN_RENAME_LOG_FILENAME_NEW + " TEXT, "
                        + COLUMN_RENAME_LOG_FILENAME_OLD_WITH_PATH + " TEXT"
                        + ");";
                db.execSQL(CREATE_RENAME_LOG_TABLE);
                Log.i("RenameMyFiles", CLASS_NAME + "onCreate CREATED " + TABLE_RENAME_LOG);
            case 2:
                Log.i("RenameMyFiles", CLASS_NAME + "onUpgrade oldVersion 2");
                // Adds the rename-also-directories flag column; existing rules read 'N' through
                // the column default.
                String upgradeQueryRulesAddColumnIncludeSubfolders = "ALTER TABLE " + TABLE_RULES + " ADD COLUMN " + COLUMN_RULE_RENAME_ALSO_DIRECTORIES + " TEXT DEFAULT 'N'";
                db.execSQL(upgradeQueryRulesAddColumnIncludeSubfolders);
            // Adds the filename filter column. It has no default, so existing rows get the empty
            // filter of a new rule: a NULL field makes RuleBO.equals false, even for the same rule.
            case 3:
                Log.i("RenameMyFiles", CLASS_NAME + "onUpgrade oldVersion 3");
                String upgradeQueryRulesAddColumnFilenameFilter = "ALTER TABLE " + TABLE_RULES + " ADD COLUMN " + COLUMN_RULE_FILENAME_FILTER + " TEXT";
                db.execSQL(upgradeQueryRulesAddColumnFilenameFilter);
                // Sets the new column to an empty string in every existing row, bound as a
                // parameter. Rows inserted later take their value from RuleBO.
                db.execSQL("UPDATE " + TABLE_RULES + " SET " + COLUMN_RULE_FILENAME_FILTER + " = ?", new Object[]{""});
            case 4:
                Log.i("RenameMyFiles", CLASS_NAME + "onUpgrade oldVersion 4");
                // Existing rules read 'N' for the new flag through the default. The break ends the
                // chain after the last step.
                String upgradeQueryRulesAddColumnFilenameFilterRegex = "ALTER TABLE " + TABLE_RULES + " ADD COLUMN " + COLUMN_RULE_FILENAME_FILTER_REGEX + " TEXT DEFAULT 'N'";
                db.execSQL(upgradeQueryRulesAddColumnFilenameFilterRegex);
                break;
        }
    }

    /**
     * Assigns the id itself: getFirstFreeID supplies max + 1, setId writes it into the passed rule
     * so the caller sees the new id, and then every column is inserted. A rule not flagged for
     * insertion is only logged with a warning; it is still inserted under a new id.
     */
    void insertRule(RuleBO rule) {
        openDB();

        if (!rule.isToBeInserted())
            Log.w("RenameMyFiles", CLASS_NAME + "insertRule NOT TO BE INSERTED " + rule);

        // openDB must already have run, because getFirstFreeID queries the cached connection
        // without opening it.
        int new_rule_id = getFirstFreeID(TABLE_RULES, COLUMN_RULE_ID);
        rule.setId(new_rule_id);

        Log.d("RenameMyFiles", CLASS_NAME + "insertRule " + rule);
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_RULE_ID, rule.getId());
        contentValues.put(COLUMN_RULE_ACTIVE, rule.getActive());
        contentValues.put(COLUMN_RULE_NAME, rule.getName());
        contentValues.put(COLUMN_RULE_FOLDER, rule.getFolder());
        contentValues.put(COLUMN_RULE_REPLACE_WHAT, rule.getReplaceWhat());
        contentValues.put(COLUMN_RULE_REPLACE_WITH, rule.getReplaceWith());
        contentValues.put(COLUMN_RULE_IGNORE_CASE, rule.getIgnoreCase());
        contentValues.put(COLUMN_RULE_REGEX, rule.getRegex());
        contentValues.put(COLUMN_RULE_INCLUDE_SUBFOLDERS, rule.getIncludeSubfolders());
        contentValues.put(COLUMN_RULE_OVERWRITE_FILES, rule.getOverwriteFiles());
        contentValues.put(COLUMN_RULE_RENAME_ALSO_DIRECTORIES, rule.getRenameAlsoDirectories());
        contentValues.put(COLUMN_RULE_FILENAME_FILTER, rule.getFilenameFilter());
        contentValues.put(COLUMN_RULE_FILENAME_FILTER_REGEX, rule.getFilenameFilterRegex());

        //insert the row
        dbSqLiteDatabase.insert(TABLE_RULES, null, contentValues);
    }

    /**
     * Writes every column except the id and matches the row by the rule's id, so the id itself
     * never changes. An id with no matching row updates nothing and raises no error.
     */
    void updateRule(RuleBO rule) {
        openDB();

        Log.d("RenameMyFiles", CLASS_NAME + "updateRule " + rule.toString());
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_RULE_ACTIVE, rule.getActive());
        contentValues.put(COLUMN_RULE_NAME, rule.getName());
        contentValues.put(COLUMN_RULE_FOLDER, rule.getFolder());
        contentValues.put(COLUMN_RULE_REPLACE_WHAT, rule.getReplaceWhat());
        contentValues.put(COLUMN_RULE_REPLACE_WITH, rule.getReplaceWith());
        contentValues.put(COLUMN_RULE_IGNORE_CASE, rule.getIgnoreCase());
        contentValues.put(COLUMN_RULE_REGEX, rule.getRegex());
        contentValues.put(COLUMN_RULE_INCLUDE_SUBFOLDERS, rule.getIncludeSubfolders());
        contentValues.put(COLUMN_RULE_OVERWRITE_FILES, rule.getOverwriteFiles());
        contentValues.put(COLUMN_RULE_RENAME_ALSO_DIRECTORIES, rule.getRenameAlsoDirectories());
        contentValues.put(COLUMN_RULE_FILENAME_FILTER, rule.getFilenameFilter());
        contentValues.put(COLUMN_RULE_FILENAME_FILTER_REGEX, rule.getFilenameFilterRegex());

        // The id is bound as a string argument instead of being concatenated into the WHERE
        // clause.
        String whereArgs[] = {Long.toString(rule.getId())};
        //update
        dbSqLiteDatabase.update(
                TABLE_RULES,//table
                contentValues,//values
                COLUMN_RULE_ID + " = ?", whereArgs);
    }

    /**
     * Removes the row with this id; an unknown id deletes 0 rows, which is only logged. Because
     * new ids come from the maximum, a freed id is handed out again only if it was the highest
     * one.
     */
    void deleteRule(int id) {
        openDB();

        Log.d("RenameMyFiles", CLASS_NAME + "deleteRule id " + id);
        // delete
        String whereArgs[] = {Long.toString(id)};
        int deletedRows = dbSqLiteDatabase.delete(
                TABLE_RULES,//table
                COLUMN_RULE_ID + " = ?", whereArgs);
        Log.d("RenameMyFiles", CLASS_NAME + "deleteRule deletedRows " + deletedRows);
    }

    /**
     * Returns the current maximum of the id column plus one. For example, ids 1, 2 and 5 yield 6,
     * so gaps are not reused. On an empty table MAX gives a NULL, read here as 0, so the first id
     * is 1. It uses dbSqLiteDatabase as it is, so callers must call openDB first.
     */
    private int getFirstFreeID(String tableName, String columnName) {
        String sql = "MAX(" + columnName + ") AS MAX";//name the result "MAX"
        Cursor cursor = dbSqLiteDatabase.query(
                tableName,  // The table to query
                new String[]{sql},   // The columns to return
                null,   // The columns for the WHERE clause
                null,   // The values for the WHERE clause
                null,    // don't group the rows
                null,    // don't filter by row groups
                null    // The sort order
        );
        cursor.moveToFirst();
        int toReturn = 0;
        // Guards against a cursor with no row; toReturn then stays 0 and the result is 1.
        if (!cursor.isAfterLast()) {
            toReturn = cursor.getInt(cursor.getColumnIndexOrThrow("MAX"));
        }
        toReturn++;
        cursor.close();
        Log.d("RenameMyFiles", CLASS_NAME + "getFirstFreeID for " + columnName + " in " + tableName + " is " + toReturn);
        return toReturn;
    }

    /**
     * Reads every rule row into a new list of RuleBO, ordered by orderBy. A value of 2 gives id
     * descending, 3 name ascending and 4 name descending; 0, 1 or any other value gives id
     * ascending. An empty table gives an empty list.
     */
    ArrayList<RuleBO> getAllRules(int orderBy) {
        openDB();
        Log.d("RenameMyFiles", CLASS_NAME + "getAllRules DB ver: " + dbSqLiteDatabase.getVersion());
        ArrayList<RuleBO> rArrayList;

        String columns[] = {
                COLUMN_RULE_ID,
                COLUMN_RULE_ACTIVE,
                COLUMN_RULE_NAME,
                COLUMN_RULE_FOLDER,

                COLUMN_RULE_REPLACE_WHAT,
                COLUMN_RULE_REPLACE_WITH,
                COLUMN_RULE_IGNORE_CASE,
                COLUMN_RULE_REGEX,
                COLUMN_RULE_INCLUDE_SUBFOLDERS,
                COLUMN_RULE_OVERWRITE_FILES,
                COLUMN_RULE_RENAME_ALSO_DIRECTORIES,
                COLUMN_RULE_FILENAME_FILTER,
                COLUMN_RULE_FILENAME_FILTER_REGEX
        };
        String orderByString = COLUMN_RULE_ID;

        // The default label sits between the cases but only applies to values that no case
        // matches; orderBy 1, for example, takes it.
        switch (orderBy) {
            case 0:
                orderByString = COLUMN_RULE_ID;//asc
                break;
            default:
                orderByString = COLUMN_RULE_ID;//asc
                break;
            case 2:
                orderByString = COLUMN_RULE_ID + " DESC";
                break;
            case 3:
                orderByString = COLUMN_RULE_NAME;
                break;
            case 4:
                orderByString = COLUMN_RULE_NAME + " DESC";
                break;
        }

        Log.d("RenameMyFiles", CLASS_NAME + "getAllRules orderByString " + orderByString);
        Cursor cursor = dbSqLiteDatabase.query(
                TABLE_RULES,  // The table to query
                columns,   // The columns to return
                null,   // The columns for the WHERE clause
                null,   // The values for the WHERE clause
                null,    // don't group the rows
                null,    // don't filter by row groups
                orderByString    // The sort order
        );


        Log.d("RenameMyFiles", CLASS_NAME + "getAllRules cursor " + cursor.getCount());

        rArrayList = new ArrayList<>();

        // On an empty cursor, moveToFirst leaves the position after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RuleBO rule = new RuleBO();
            // Each value is looked up by column name, so the order of the columns array does not
            // matter. getColumnIndexOrThrow throws if a listed column is absent from the result.
            rule.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_RULE_ID)));
            rule.setActive(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_ACTIVE)));
            rule.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_NAME)));
            rule.setFolder(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_FOLDER)));
            rule.setReplaceWhat(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_REPLACE_WHAT)));
            rule.setReplaceWith(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_REPLACE_WITH)));
            rule.setIgnoreCase(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_IGNORE_CASE)));
            rule.setRegex(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_REGEX)));
            rule.setIncludeSubfolders(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_INCLUDE_SUBFOLDERS)));
            rule.setOverwriteFiles(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_OVERWRITE_FILES)));
            rule.setFilenameFilter(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_FILENAME_FILTER)));
            rule.setRenameAlsoDirectories(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_RENAME_ALSO_DIRECTORIES)));
            rule.setFilenameFilterRegex(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RULE_FILENAME_FILTER_REGEX)));

            rArrayList.add(rule);
            cursor.moveToNext();
        }

        //close
        cursor.close();
        return rArrayList;
    }

    //RENAME LOG
    private static final String TABLE_RENAME_LOG = "rename_log";

    /**
     * Log id column; insertRenameLogList assigns it, and getRenameLogList does not read it back.
     */
    private static final String COLUMN_RENAME_LOG_ID = "_id";
    private static final String COLUMN_RENAME_LOG_TIMESTAMP = "_timestamp";
    private static final String COLUMN_RENAME_LOG_RULE_NAME = "_rule_name";
    private static final String COLUMN_RENAME_LOG_RESULT_CODE = "_result_code";
    private static final String COLUMN_RENAME_LOG_FILENAME_NEW = "_filename_new";
    private static final String COLUMN_RENAME_LOG_FILENAME_OLD_WITH_PATH = "_filename_old_with_path";

    /**
     * Returns all log entries newest first by timestamp, rebuilt as RenameLog objects that keep
     * their stored timestamps. The id column is not selected.
     */
    ArrayList<RenameLog> getRenameLogList() {

        openDB();
        Log.d("RenameMyFiles", CLASS_NAME + "getRenameLogList DB ver: " + dbSqLiteDatabase.getVersion());

        String columns[] = {
                COLUMN_RENAME_LOG_TIMESTAMP,
                COLUMN_RENAME_LOG_RULE_NAME,
                COLUMN_RENAME_LOG_RESULT_CODE,
                COLUMN_RENAME_LOG_FILENAME_NEW,
                COLUMN_RENAME_LOG_FILENAME_OLD_WITH_PATH
        };
        String orderByString = COLUMN_RENAME_LOG_TIMESTAMP + " DESC";

        Cursor cursor = dbSqLiteDatabase.query(
                TABLE_RENAME_LOG,  // The table to query
                columns,   // The columns to return
                null,   // The columns for the WHERE clause
                null,   // The values for the WHERE clause
                null,    // don't group the rows
                null,    // don't filter by row groups
                orderByString    // The sort order
        );


        Log.d("RenameMyFiles", CLASS_NAME + "getAllRules cursor " + cursor.getCount());

        ArrayList<RenameLog> renameLogArrayList = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The constructor takes the old path before the new name, so the cursor reads them in
            // that order rather than in column order.
            RenameLog renameLog = new RenameLog(
                    cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_RENAME_LOG_TIMESTAMP)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RENAME_LOG_RULE_NAME)),

                    cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_RENAME_LOG_RESULT_CODE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RENAME_LOG_FILENAME_OLD_WITH_PATH)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RENAME_LOG_FILENAME_NEW))
            );
            Log.v("RenameMyFiles", CLASS_NAME + "getRenameLogList " + renameLog);
            renameLogArrayList.add(renameLog);
            cursor.moveToNext();
        }

        //close
        cursor.close();

        return renameLogArrayList;
    }

    /**
     * Empties the log table. Afterwards getFirstFreeID yields 1 again, so new entries restart
     * their ids at 1.
     */
    void deleteAllRenameLogList() {
        openDB();
        //delete from table with null value on where means all rows
        int deletedRows = dbSqLiteDatabase.delete(
                TABLE_RENAME_LOG,//table
                null, null);
        Log.d("RenameMyFiles", CLASS_NAME + "deleteAllRenameLogList " + deletedRows);
    }

    /**
     * Inserts one row per entry with consecutive ids, starting at max + 1 computed once before the
     * loop. With a current maximum of 10, three entries get 11, 12 and 13. The timestamps already
     * in the entries are stored unchanged. An empty list inserts nothing, though the maximum is
     * still queried.
     */
    void insertRenameLogList(ArrayList<RenameLog> renameLogArrayList) {
        openDB();
        Log.d("RenameMyFiles", CLASS_NAME + "insertRenameLogList " + renameLogArrayList.size());

        int new_rename_log_id = getFirstFreeID(TABLE_RENAME_LOG, COLUMN_RENAME_LOG_ID);


        ContentValues contentValues;
        for (RenameLog renameLog : renameLogArrayList) {

            contentValues = new ContentValues();

            contentValues.put(COLUMN_RENAME_LOG_ID, new_rename_log_id);
            contentValues.put(COLUMN_RENAME_LOG_TIMESTAMP, renameLog.getTimestamp());
            contentValues.put(COLUMN_RENAME_LOG_RULE_NAME, renameLog.getRuleName());
            contentValues.put(COLUMN_RENAME_LOG_RESULT_CODE, renameLog.getRenameResultCode());
            contentValues.put(COLUMN_RENAME_LOG_FILENAME_NEW, renameLog.getFilenameNew());
            contentValues.put(COLUMN_RENAME_LOG_FILENAME_OLD_WITH_PATH, renameLog.getFilenameOldWithPath());

            //insert the row
            dbSqLiteDatabase.insert(TABLE_RENAME_LOG, null, contentValues);

            new_rename_log_id++;
        }
    }

    /**
     * Keeps one connection for all methods, opening it on first use or after it has been closed.
     * getWritableDatabase is also where SQLiteOpenHelper creates or upgrades the schema, so the
     * first data call on a new or older database runs onCreate or onUpgrade.
     */
    private void openDB() {
        if (dbSqLiteDatabase == null) {
            Log.d("RenameMyFiles", CLASS_NAME + "openDB - was null - opening");
            dbSqLiteDatabase = this.getWritableDatabase();
        } else if (!dbSqLiteDatabase.isOpen()) {
            Log.d("RenameMyFiles", CLASS_NAME + "openDB - was closed - opening");
            dbSqLiteDatabase = this.getWritableDatabase();
        } else {
            Log.d("RenameMyFiles", CLASS_NAME + "openDB - is open");
        }
    }
}
