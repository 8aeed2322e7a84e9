/*
 * Gives the rest of the app static access to rules and the rename log through a single DBHandler,
 * created on first use from whichever context is passed at that moment. Rules are cached in a
 * static list, loaded on the first read in the order set by the rules-order preference. saveRule
 * and deleteRule write through the handler and then reload the whole list, so readers see the
 * change at once. Rename log calls are not cached and query the database each time. getAllRules
 * returns the cached list itself, and so does getRulesToShow when inactive rules are shown.
 */
package co.prilevia.secco.renamemyfiles.datamodel;

import android.content.Context;
import android.util.Log;

import co.prilevia.secco.commons.Utils;
import co.prilevia.secco.renamemyfiles.utils.PreferencesInterface;

import java.util.ArrayList;

public class DataAccessLogic {

    /**
     * Database handler
     */
    private static DBHandler dbHandler;

    private static final String CLASS_NAME = "DataAccessLogic ";
    /**
     * Rule array
     */
    private static ArrayList<RuleBO> ruleBOArrayList;

    /**
     * Linear scan of the cached rules, loading them first if needed; returns null when no rule has
     * this id.
     */
    public static RuleBO getRuleBOByID(Context context, int ruleId) {
        Log.d("RenameMyFiles", CLASS_NAME + "getRuleBOByID ruleId " + ruleId);

        for (RuleBO rule : getAllRules(context)) {
            if (rule.getId() == ruleId) {
                return rule;
            }
        }

        return null;
    }
    /**
     * Database handler getter
     *
     * @param context context
     * @return database handler
     */
    private static DBHandler getDbHandler(final Context context) {
        //testing if static dbHandler is null
        Log.d("RenameMyFiles", CLASS_NAME + "getDbHandler");
        // Later calls reuse this handler and ignore their context argument.
        if (dbHandler == null) {
            Log.d("RenameMyFiles", CLASS_NAME + "getDbHandler dbHandler==null");
            //if it is create a new one
            dbHandler = new DBHandler(context);
        }
        //return the db handler
        return dbHandler;
    }

    /**
     * Refresh Rule data in static variable
     */
    public static void refreshRuleData(Context context) {
        int orderBy = PreferencesInterface.getRulesOrderBy(context);
        Log.d("RenameMyFiles", CLASS_NAME + "refreshRuleData orderBy " + orderBy);

        // Replaces the cached list with a fresh query, so a change to the order preference takes
        // effect only on the next refresh.
        ruleBOArrayList = getDbHandler(context).getAllRules(orderBy);
    }

    /**
     * Save rule
     *
     * @param context context
     * @param rule    rule bo
     */
    public static void saveRule(final Context context, final RuleBO rule) {
        // The rule's own flag chooses between insert and update, and insertRule also sets the
        // rule's id. The reload afterwards brings the new or changed row into the cache.
        Log.d("RenameMyFiles", CLASS_NAME + "saveRule ruleId: " + rule.getId());
        //test is to be inserted
        if (rule.isToBeInserted()) {
            //insert
            getDbHandler(context).insertRule(rule);
        } else {
            //update
            getDbHandler(context).updateRule(rule);
        }
        //refresh static array data
        refreshRuleData(context);
    }

    /**
     * Delete rule
     *
     * @param context context
     * @param id      rule id
     */
    public static void deleteRule(final Context context, final int id) {
        Log.d("RenameMyFiles", CLASS_NAME + "deleteRule ruleId: " + id);
        //delete
        getDbHandler(context).deleteRule(id);
        //refresh static array data
        refreshRuleData(context);
    }

    /**
     * True when the pro check passes or while fewer than 3 rules exist, inactive ones included.
     * With 3 rules, only the pro check can allow another.
     */
    public static boolean canInsertRule(final Context context) {
        return Utils.isProInstalled(context) || DataAccessLogic.getAllRules(context).size() < 3;
    }

    /**
     * Get Rules - rule arrayList getter
     */
    private static ArrayList<RuleBO> getAllRules(Context context) {
        Log.d("RenameMyFiles", CLASS_NAME + "getAllRules");
        // Loaded lazily on the first read; after that only refreshRuleData replaces it.
        if (ruleBOArrayList == null) {
            DataAccessLogic.refreshRuleData(context);
        }
        return DataAccessLogic.ruleBOArrayList;
    }

    public static ArrayList<RuleBO> getRulesToShow(Context context) {
        Log.d("RenameMyFiles", CLASS_NAME + "getRulesToShow");
        // With inactive rules hidden, getActiveRules builds a new filtered list on every call.
        if (PreferencesInterface.getShowInactiveRules(context)) {
            return getAllRules(context);
        } else {
            return getActiveRules(context);
        }
    }

    public static ArrayList<RuleBO> getActiveRules(Context context) {
        Log.d("RenameMyFiles", CLASS_NAME + "getActiveRules");
        ArrayList<RuleBO> newArray = new ArrayList<>();

        for (RuleBO rule : getAllRules(context)) {
            if (rule.isActive()) {
                newArray.add(rule);
            }
        }
        Log.d("RenameMyFiles", CLASS_NAME + "getActiveRules newArray " + newArray.size());

        return newArray;
    }

    public static ArrayList<RenameLog> getRenameLogList(Context context) {
        // Always a fresh query, with the newest entries first.
        ArrayList<RenameLog> renameLogArrayList = getDbHandler(context).getRenameLogList();
        Log.d("RenameMyFiles", CLASS_NAME + "getRenameLogList renameLogArrayList " + renameLogArrayList.size());

        return renameLogArrayList;
    }

    public static void deleteAllRenameLogList(Context context) {
        Log.d("RenameMyFiles", CLASS_NAME + "deleteAllRenameLogList");
        getDbHandler(context).deleteAllRenameLogList();
    }

    public static void insertRenameLogList(Context context, ArrayList<RenameLog> renameLogList) {
        Log.d("RenameMyFiles", CLASS_NAME + "insertRenameLogList " + renameLogList.size());
        getDbHandler(context).insertRenameLogList(renameLogList);
    }
}
