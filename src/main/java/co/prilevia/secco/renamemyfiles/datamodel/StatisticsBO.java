package co.prilevia.secco.renamemyfiles.datamodel;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import co.prilevia.secco.renamemyfiles.R;

import java.util.ArrayList;

/**
 * BO for statistics of a rule
 */
public class StatisticsBO {

    /**
     * Rule ID
     */
    private final int ruleID;

    /**
     * Progress of work
     *
     */
    private int progress = 0;

    /**
     * We store in main rule graphics statistics: alle the files in position that qualify to match a rule
     */
    ArrayList<DocumentFile> allFilesInScopeArrayList = null;


    /**
     * We store in main rule graphics statistics: all the files in position that (depending on outdated flag) can match the rule
     */
    ArrayList<DocumentFile> matchingFilesArrayList = null;


    /**
     * Constructor
     *
     * @param ruleID rule id
     */
    public StatisticsBO(int ruleID) {

        this.ruleID = ruleID;
    }


    /**
     * Getter
     */

    public int getRuleID() {
        return ruleID;
    }

    /**
     * getTotalFiles   Total files in scope
     *
     * @param context context
     * @return rule number of files that match alla conditions (outdated flag is not verified)
     */
    public String getTotalFiles(Context context) {

        // null means the count is still being calculated, so a placeholder text is shown. An empty
        // list shows "0".
        if (allFilesInScopeArrayList == null) {
            return context.getString(R.string.element_rule_number_calculating);
        } else
            return "" + allFilesInScopeArrayList.size();
    }


    /**
     * getMatchingFiles   total files that can match, depending on outdated option
     *
     * @param context context
     * @return rule number of files that match alla conditions
     */
    public String getMatchingFiles(Context context) {

        if (matchingFilesArrayList == null) {
            return context.getString(R.string.element_rule_number_calculating);
        } else
            return "" + matchingFilesArrayList.size();
    }


    /**
     * setTotalFiles   Total files in scope
     *
     * @param allFilesInScopeArrayList all the files in position that qualify to match a rule
     */
    public void setTotalFiles(ArrayList<DocumentFile> allFilesInScopeArrayList) {

        // The list is stored by reference, so later changes by the caller change the count shown.
        // Passing null returns the display to the calculating state.
        this.allFilesInScopeArrayList = allFilesInScopeArrayList;
    }


    /**
     * setMatchingFiles   total files that can match, depending on outdated option
     *
     * @param matchingFilesArrayList all the files in position that can match the rule
     */
    public void setMatchingFiles(ArrayList<DocumentFile> matchingFilesArrayList) {

        this.matchingFilesArrayList = matchingFilesArrayList;
    }


    /**
     * getProgress
     *
     * @return work progress
     */
    public int getProgress() {
        return progress;
    }


    /**
     * setProgress
     *
     * @param progress work progress
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * getAllFilesInScopeArrayList
     *
     * @return all the files in position that qualify to match a rule
     */
    public ArrayList<DocumentFile> getAllFilesInScopeArrayList(){
        // Returns null until setTotalFiles has been given a list.
        return allFilesInScopeArrayList;
    }


    /**
     * getMatchingFilesArrayList
     *
     * @return all the files in position that can match the rule
     */
    public ArrayList<DocumentFile> getMatchingFilesArrayList(){
        // Returns null until setMatchingFiles has been given a list.
        return matchingFilesArrayList;
    }
}
