/*
 * Holds one rename rule: the folder to scan, the text to replace and its replacement, a filename
 * filter and yes/no options, each option kept as the string "Y" or "N". Each option has a String
 * getter and setter that pass the raw value through, a boolean setter that writes "Y" or "N", and
 * an is-method that reads true only for exactly "Y". Rules can be built new with defaults, copied,
 * or read from a JSONObject whose keys match those written by getJSONObject, so a rule survives a
 * round trip. Ordering is by id, and a rule whose id is NEW_RULE reports that it still has to be
 * inserted.
 */
package co.prilevia.secco.renamemyfiles.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule BO
 */
@SuppressWarnings("CanBeFinal")
public class RuleBO implements Comparable<RuleBO>{

    /**
     * Value for construction use if we request a new RuleBO to be edited/added on DB
     */
    public static final int NEW_RULE = -1;

    /**
     * Value for construction use if we request an existing RuleBO to be read/edited on DB
     */
    public static final int EDIT_EXISTING_RULE = -2;

    /**
     * Stored form of a true option; the is-methods compare against this exact string, so "y" or
     * "Yes" count as false.
     */
    private static final String TRUE = "Y";

    /**
     * Stored form of a false option, written by the boolean setters and by the name constructor
     * for every option but active.
     */
    private static final String FALSE = "N";

    /**
     * Holds NEW_RULE until the rule has been given another id; isToBeInserted and compareTo both
     * read it.
     */
    private int id ;

    private String renameAlsoDirectories;

    private String folder;

    private String replaceWhat;

    private String replaceWith;

    private String name;

    private String overwriteFiles;

    private String includeSubfolders;

    private String regex;

    private String ignoreCase;

    /**
     * Read through isActive and flipped by toggleActive; a new rule starts as "Y".
     */
    private String active;

    /**
     * Empty by default; whether it is read as plain text or a pattern is kept separately in
     * filenameFilterRegex.
     */
    private String filenameFilter;

    private String filenameFilterRegex;


    /**
     * Default constructor
     *
     */
    public RuleBO() {
        // Delegates with NEW_RULE and an empty name, so the result reports isToBeInserted() as
        // true and every option as "N" except active.
        this(NEW_RULE, "");
    }


    /**
     * Constructor
     *
     * @param ruleID rule id
     * @param name rule name
     */
    public RuleBO(int ruleID, String name) {
        // Sets every field, so none is null and equals can compare a fresh rule; options start at
        // FALSE and text fields at the empty string.
        this.id = ruleID;

        // A new rule is enabled by default, the only option that starts as TRUE.
        this.active = TRUE;

        this.name = name;
        folder = "";
        replaceWhat = "";
        replaceWith = "";
        ignoreCase = FALSE;
        regex = FALSE;
        includeSubfolders = FALSE;
        overwriteFiles = FALSE;
        renameAlsoDirectories = FALSE;
        filenameFilter = "";
        filenameFilterRegex = FALSE;
    }


    /**
     * Constructor by copy
     *
     * @param rule not nullable rule
     */
    public RuleBO(RuleBO rule) {
        // Copies each field one by one; sharing the String references is enough because Strings
        // are immutable, so later setter calls on either rule do not affect the other. A null
        // argument throws NullPointerException here.
        this.id = rule.id;
        this.active = rule.active;

        this.name = rule.name;
        folder = rule.folder;
        replaceWhat = rule.replaceWhat;
        replaceWith = rule.replaceWith;
        ignoreCase = rule.ignoreCase;
        regex = rule.regex;
        includeSubfolders = rule.includeSubfolders;
        overwriteFiles = rule.overwriteFiles;
        renameAlsoDirectories = rule.renameAlsoDirectories;
        filenameFilter = rule.filenameFilter;
        this.filenameFilterRegex = rule.filenameFilterRegex;
    }


    /**
     * Compare ruleBO to choose the right order
     *
     * @param ruleBO not nullable rule
     * @return 0 if equals, negative if minor
     */
    @Override
    public int compareTo(RuleBO ruleBO) {
        // Subtracts ids, so rules sort by ascending id: ids 3 and 7 give -4, putting 3 first, and
        // a NEW_RULE rule (-1) sorts before any rule with an id of 0 or more.
        return id - ruleBO.id;
    }


    /**
     * @return boolean if the rule is to be inserted on DB
     */
    public boolean isToBeInserted() {
        // Only the exact NEW_RULE value counts; EDIT_EXISTING_RULE or any other id gives false.
        return id == NEW_RULE;
    }


    /**
     * Toggle enabled property
     */
    public void toggleActive() {
        // Goes through isActive, so any value other than "Y", including null, becomes "Y", and "Y"
        // becomes "N".
        active = (isActive() ? FALSE : TRUE);
    }


    /**
     * Getter
     *
     */

    public int getId() {
        return id;
    }


    public String getActive() {
        return active;
    }


    public String getName() {
        return name;
    }


    public String getFolder() {
        return folder;
    }


    public String getReplaceWhat() {
        return replaceWhat;
    }


    public String getReplaceWith() {
        return replaceWith;
    }


    public String getIgnoreCase() {
        return ignoreCase;
    }


    public String getRegex() {
        return regex;
    }


    public String getIncludeSubfolders() {
        return includeSubfolders;
    }


    public boolean isActive() {
        // True only for the exact string "Y"; null or any other text reads as inactive.
        return TRUE.equals(active);
    }


    public boolean isIgnoreCase() {
        return TRUE.equals(ignoreCase);
    }


    public boolean isRegex() {
        return TRUE.equals(regex);
    }


    public boolean isIncludeSubfolders() {
        return TRUE.equals(includeSubfolders);
    }


    public boolean isOverwriteFiles() {
        return TRUE.equals(overwriteFiles);
    }


    public boolean isRenameAlsoDirectories() {
        return TRUE.equals(renameAlsoDirectories);
    }


    /**
     * Setter
     *
     */

    public void setId(int id) {
        this.id = id;
    }


    /**
     * Stores the value unchecked, as the JSON constructor relies on; isActive treats anything but
     * "Y" as false.
     */
    public void setActive(String active) {
        this.active = active;
    }


    public void setActive(boolean active) {
        // Boolean form that always writes one of the two stored strings.
        this.active = active ? TRUE : FALSE;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setFolder(String folder) {
        this.folder = folder;
    }


    public void setReplaceWhat(String replaceWhat) {
        this.replaceWhat = replaceWhat;
    }


    public void setReplaceWith(String replaceWith) {
        this.replaceWith = replaceWith;
    }


    public void setIgnoreCase(String ignoreCase) {
        this.ignoreCase = ignoreCase;
    }


    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase ? TRUE : FALSE;
    }


    public void setRegex(String regex) {
        this.regex = regex;
    }


    public void setRegex(boolean regex) {
        this.regex = regex ? TRUE : FALSE;
    }


    public void setIncludeSubfolders(String includeSubfolders) {
        this.includeSubfolders = includeSubfolders;
    }


    public void setIncludeSubfolders(boolean includeSubfolders) {
        this.includeSubfolders = includeSubfolders ? TRUE : FALSE;
    }


    public String getOverwriteFiles() {
        return overwriteFiles;
    }


    public void setOverwriteFiles(String overwriteFiles) {
        this.overwriteFiles = overwriteFiles;
    }


    public void setOverwriteFiles(boolean overwriteFiles) {
        this.overwriteFiles = overwriteFiles ? TRUE : FALSE;
    }


    public String getRenameAlsoDirectories() {
        return renameAlsoDirectories;
    }


    public void setRenameAlsoDirectories(String renameAlsoDirectories) {
        this.renameAlsoDirectories = renameAlsoDirectories;
    }


    public void setRenameAlsoDirectories(boolean renameAlsoDirectories) {
        this.renameAlsoDirectories = renameAlsoDirectories ? TRUE : FALSE;
    }


    public void setFilenameFilter(String filenameFilter) {
        this.filenameFilter = filenameFilter;
    }


    public String getFilenameFilter() {
        return filenameFilter;
    }


    public String getFilenameFilterRegex() {
        return filenameFilterRegex;
    }


    public void setFilenameFilterRegex(String filenameFilterRegex) {
        this.filenameFilterRegex = filenameFilterRegex;
    }


    public void setFilenameFilterRegex(boolean filenameFilterRegex) {
        this.filenameFilterRegex = filenameFilterRegex ? TRUE : FALSE;
    }


    public boolean isFilenameFilterRegex() {
        return TRUE.equals(filenameFilterRegex);
    }


    /**
     * toString method
     *
     */

    @Override
    public String toString() {
        return "RuleBO{" +
                "id=" + id +
                ", active='" + active + '\'' +
                ", name='" + name + '\'' +
                ", folder='" + folder + '\'' +
                ", replaceWhat='" + replaceWhat + '\'' +
                ", replaceWith='" + replaceWith + '\'' +
                ", ignoreCase='" + ignoreCase + '\'' +
                ", regex='" + regex + '\'' +
                ", includeSubfolders='" + includeSubfolders + '\'' +
                ", overwriteFiles='" + overwriteFiles + '\'' +
                ", renameAlsoDirectories='" + renameAlsoDirectories + '\'' +
                ", filenameFilter='" + filenameFilter + '\'' +
                ", filenameFilterRegx='" + filenameFilterRegex + '\'' +
                '}';
    }


    /**
     * equals implementation
     *
     * @param ruleBO not nullable rule
     * @return true if equals
     */
    public boolean equals(RuleBO ruleBO) {
        // Checks only this rule's fields for null first: if any is null the result is false even
        // when the other rule holds the same nulls. A null field on the argument makes its
        // comparison false, since String.equals(null) is false, while a null argument throws.
        return fieldsNotNull()
                && id == ruleBO.id
                && active.equals(ruleBO.active)
                && name.equals(ruleBO.name)
                && folder.equals(ruleBO.folder)
                && replaceWhat.equals(ruleBO.replaceWhat)
                && replaceWith.equals(ruleBO.replaceWith)
                && ignoreCase.equals(ruleBO.ignoreCase)
                && regex.equals(ruleBO.regex)
                && includeSubfolders.equals(ruleBO.includeSubfolders)
                && overwriteFiles.equals(ruleBO.overwriteFiles)
                && renameAlsoDirectories.equals(ruleBO.renameAlsoDirectories)
                && filenameFilter.equals(ruleBO.filenameFilter)
                && filenameFilterRegex.equals(ruleBO.filenameFilterRegex)

                ;
    }


    /**
     * @return if this is usable (not null) or not
     */
    private boolean fieldsNotNull() {
        // Guards equals from calling equals on a null field of this rule; id is an int and needs
        // no check.
        return active != null &&
                name != null &&
                folder != null &&
                replaceWhat != null &&
                replaceWith != null &&
                ignoreCase != null &&
                regex != null &&
                includeSubfolders != null &&
                overwriteFiles != null &&
                renameAlsoDirectories != null &&
                filenameFilter != null &&
                filenameFilterRegex != null;
    }


    /**
     * JSON methods
     *
     */


    /**
     * JSON constructor
     *
     * @param jsonObject json
     * @throws JSONException if JSON in invalid
     */
    public RuleBO (JSONObject jsonObject) throws JSONException{

        // Each getter throws JSONException when its key is missing, so construction stops at the
        // first absent key; values go through the String setters and are stored as given, without
        // checking for "Y" or "N".
        setId(jsonObject.getInt("_rule_id"));
        setActive(jsonObject.getString("_active"));
        setName(jsonObject.getString("_name"));
        setFolder(jsonObject.getString("_folder"));
        setReplaceWhat(jsonObject.getString("_replace_what"));
        setReplaceWith(jsonObject.getString("_replace_with"));
        setIgnoreCase(jsonObject.getString("_ignore_case"));
        setRegex(jsonObject.getString("_regex"));
        setIncludeSubfolders(jsonObject.getString("_include_subfolders"));
        setOverwriteFiles(jsonObject.getString("_overwrite_files"));
        setRenameAlsoDirectories(jsonObject.getString("_rename_also_directories"));
        setFilenameFilter (jsonObject.getString("_filename_filter"));
        setFilenameFilterRegex(jsonObject.getString("_filename_filter_regex"));
    }


    /**
     * @return json
     * @throws JSONException if JSON is invalid
     */
    public JSONObject getJSONObject() throws JSONException {
        // Writes the raw stored strings under the same keys the JSON constructor reads, so a rule
        // passed through both keeps its values, id included.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put ("_rule_id", getId());
        jsonObject.put ("_active", getActive());
        jsonObject.put("_name", getName());
        jsonObject.put("_folder", getFolder());
        jsonObject.put("_replace_what", getReplaceWhat());
        jsonObject.put("_replace_with",  getReplaceWith());
        jsonObject.put("_ignore_case", getIgnoreCase());
        jsonObject.put("_regex",getRegex());
        jsonObject.put("_include_subfolders",  getIncludeSubfolders());
        jsonObject.put("_overwrite_files", getOverwriteFiles());
        jsonObject.put("_rename_also_directories",  getRenameAlsoDirectories());
        jsonObject.put("_filename_filter", getFilenameFilter());
        jsonObject.put("_filename_filter_regex", getFilenameFilterRegex());

        return jsonObject;
    }
}
