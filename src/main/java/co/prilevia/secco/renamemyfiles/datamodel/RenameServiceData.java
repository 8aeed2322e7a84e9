/*
 * Holds public counters, a current rule index and a list of RenameLog entries, all zero or empty
 * at creation.
 */
package co.prilevia.secco.renamemyfiles.datamodel;

import java.util.ArrayList;

public class RenameServiceData {
    public int currentRule;
    public int counterNoFolder;
    public int counterRenamed;
    public int counterNotRenamed;
    public int counterNoRenameNeeded;
    public int totalActiveRules;

    /**
     * The reference is final, but entries can still be added to the list.
     */
    public final ArrayList<RenameLog> renameLogArrayList;

    public RenameServiceData() {
        currentRule = 0;
        counterNoFolder = 0;
        counterRenamed = 0;
        counterNotRenamed = 0;
        counterNoRenameNeeded = 0;
        totalActiveRules = 0;

        renameLogArrayList = new ArrayList<>();
    }
}
