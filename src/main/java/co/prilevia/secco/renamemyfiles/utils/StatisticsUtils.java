/*
 * Collects per-rule file statistics into one static list shared by all callers.
 * generateStatisticsList empties the list, adds one StatisticsBO entry for each rule to show, and
 * starts a LoadFilesTask for each rule. Each progress or completion report is merged into the
 * entry with the same rule ID, and then the caller is notified. Callers then read the updated
 * entries through getStatisticsArrayList.
 */
package co.prilevia.secco.renamemyfiles.utils;

import android.content.Context;
import android.util.Log;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;
import co.prilevia.secco.renamemyfiles.datamodel.StatisticsBO;

import java.util.ArrayList;

public class StatisticsUtils {
    private static final String CLASS_NAME = "StatisticsUtils ";
    /**
     * Static and shared across every call, so a new generation clears entries that earlier callers
     * may still be reading.
     */
    private static final ArrayList<StatisticsBO> mStatisticsArrayList = new ArrayList<>();

    public interface StatisticsGenerationCallback {
        void onStatisticsUpdate();
    }

    public static void generateStatisticsList(Context context, final StatisticsGenerationCallback statisticsGenerationCallback) {
        mStatisticsArrayList.clear();
        //Traverse each rule and load its files
        for (final RuleBO ruleBO : DataAccessLogic.getRulesToShow(context)) {
            //add statistics to listing
            StatisticsBO statisticsBO = new StatisticsBO(ruleBO.getId());
            // The entry is added before loading starts, so progress reports always find an entry
            // to update.
            mStatisticsArrayList.add(statisticsBO);

            //load files for this rule
            new LoadFilesTask(context, ruleBO, new LoadFilesTask.LoadFilesCallback() {
                @Override
                public void onFilesLoaded(StatisticsBO statisticsBO) {
                    Log.d("RenameMyFiles", CLASS_NAME + "generateStatisticsList onFilesLoaded statisticsBO " + statisticsBO.getRuleID());
                    // The final result goes through the same merge as progress updates.
                    onProgress(statisticsBO);
                }

                @Override
                public void onProgress(StatisticsBO statisticsBO) {
                    //update statistics
                    for (StatisticsBO existingStatisticsBO : mStatisticsArrayList) {
                        // Entries are matched by rule ID; a report for an ID that is no longer in
                        // the list updates nothing, but the caller is still notified.
                        if (existingStatisticsBO.getRuleID() == statisticsBO.getRuleID()) {
                            Log.d("RenameMyFiles", CLASS_NAME + "generateStatisticsList onProgress found, updating for statisticsBO " + statisticsBO.getRuleID());
                            existingStatisticsBO.setProgress(statisticsBO.getProgress());
                            existingStatisticsBO.setTotalFiles(statisticsBO.getAllFilesInScopeArrayList());
                            existingStatisticsBO.setMatchingFiles(statisticsBO.getMatchingFilesArrayList());
                        }
                    }
                    //notify caller
                    statisticsGenerationCallback.onStatisticsUpdate();
                }
            });
        }
    }

    /**
     * Returns the live shared list, not a copy, so it changes as loads report.
     */
    public static ArrayList<StatisticsBO> getStatisticsArrayList() {
        return mStatisticsArrayList;
    }

}
