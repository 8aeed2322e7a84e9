/*
 * Collects the files a rename rule would touch and reports counts and progress through a callback.
 * Creating the task with a rule starts it at once. The background step lists the rule's folder and
 * records every file in scope, then keeps those that fit the filename filter and contain the
 * search term. It updates a StatisticsBO that the progress and finish callbacks hand back. Twice
 * during the run the stored rule is read again, and if it was edited the work passes to a new task
 * for the edited rule; a bad regex gives zero matching files instead of an error.
 */
package co.prilevia.secco.renamemyfiles.utils;

import android.content.Context;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import co.prilevia.secco.commons.MyAsyncTask;
import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;
import co.prilevia.secco.renamemyfiles.datamodel.StatisticsBO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LoadFilesTask extends MyAsyncTask {
    private static final String CLASS_NAME = "LoadFilesTask ";

    /**
     * Filled in as the run goes on and passed to both callbacks; it is null when no rule was
     * given.
     */
    private final StatisticsBO statisticsBO;
    private final RuleBO ruleBO;
    private final Context context;
    private final LoadFilesCallback loadFilesCallback;

    /**
     * Both methods receive the shared StatisticsBO: onProgress with the latest percentage, and
     * onFilesLoaded from onPostExecute.
     */
    public interface LoadFilesCallback {
        void onFilesLoaded(StatisticsBO statisticsBO);
        void onProgress(StatisticsBO statisticsBO);
    }

    public LoadFilesTask(Context context, RuleBO ruleBO, LoadFilesCallback loadFilesCallback) {
        this.context = context;
        this.loadFilesCallback = loadFilesCallback;
        this.ruleBO = ruleBO;

        // Without a rule nothing runs and statisticsBO stays null; otherwise execute() starts the
        // work right away, so constructing the task is enough to start it.
        if (ruleBO == null) {
            statisticsBO = null;
        } else {
            statisticsBO = new StatisticsBO(ruleBO.getId());
            execute();  // start
        }
    }
    @Override
    public void doInBackground() {
        Log.d("RenameMyFiles", CLASS_NAME + "doInBackground reading files");
        // Sends a first progress callback before the folder listing begins.
        publishProgress(0);
        final DocumentFile folder = FileUtils.getDocumentFileFromPath(context, ruleBO.getFolder());
        ArrayList<DocumentFile> allFilesInScope = getAllFilesInScope(folder, ruleBO.isIncludeSubfolders(), ruleBO.isRenameAlsoDirectories());

        Log.d("RenameMyFiles", CLASS_NAME + "doInBackground files read");

        // is ruleBO still valid?
        RuleBO currentRuleBO = DataAccessLogic.getRuleBOByID(context, ruleBO.getId());
        // An edited rule makes this run stale, so a new task for the stored version is started and
        // this one returns without setting matching files or reaching 100. A rule deleted in the
        // meantime (null) does not stop the run.
        if (currentRuleBO != null && !ruleBO.equals(currentRuleBO)) {
            Log.d("RenameMyFiles", CLASS_NAME + "doInBackground rule changed. restart");
            new LoadFilesTask(context, currentRuleBO, loadFilesCallback); // start for the new rule
            return;
        } else {
            Log.d("RenameMyFiles", CLASS_NAME + "doInBackground ruleID " + statisticsBO.getRuleID() + " files read");

            // Totals come from the full scope before the filename filter, so they include files
            // the filter later drops.
            statisticsBO.setTotalFiles(allFilesInScope);

            // matching files
            ArrayList<DocumentFile> matchingFilesInScope;
            try {
                matchingFilesInScope = getMatchingFilesInScope(allFilesInScope, ruleBO);
                // As in the first check, a rule removed in the meantime keeps the files found.
                currentRuleBO = DataAccessLogic.getRuleBOByID(context, ruleBO.getId());
                if (currentRuleBO == null || ruleBO.equals(currentRuleBO)) {
                    Log.d("RenameMyFiles", CLASS_NAME + "doInBackground matching files prepared");
                } else {
                    Log.d("RenameMyFiles", CLASS_NAME + "doInBackground rule changed. restart");
                    new LoadFilesTask(context, currentRuleBO, loadFilesCallback); // start for the new rule
                    return;
                }
            } catch (ParseException e) {
                Log.e("RenameMyFiles", CLASS_NAME + "doInBackground " + e.getMessage());

                // but provide zero files
                matchingFilesInScope = new ArrayList<>();
            }

            Log.d("RenameMyFiles", CLASS_NAME + "doInBackground ruleID " + statisticsBO.getRuleID() + " progress 100");

            statisticsBO.setMatchingFiles(matchingFilesInScope);

            // Progress in the loop never reaches 100, so completion is marked here explicitly.
            statisticsBO.setProgress(100);
        }
    }

    /*
    newDocumentFile - folder
     */
    private ArrayList<DocumentFile> getAllFilesInScope(DocumentFile newDocumentFile, boolean includeSubfolders,
            boolean renameAlsoDirectories) {
        Log.d("RenameMyFiles", CLASS_NAME + "getAllFilesInScope in " + FileUtils.getPathToShowFromDocumentFile(newDocumentFile) +
                " includeSubfolders " + includeSubfolders + " renameAlsoDirectories " + renameAlsoDirectories);
        // Walks the folder depth first. With includeSubfolders, each subfolder's contents are
        // added before the subfolder itself, which is added only when renameAlsoDirectories is
        // set. Top-level folders are still added, without their contents, when subfolders are
        // excluded. A null folder gives an empty list.
        ArrayList<DocumentFile> allFiles = new ArrayList<>();
        if (newDocumentFile == null) {
            Log.d("RenameMyFiles", CLASS_NAME + "getAllFilesInScope zero files");
            return allFiles;
        }
        DocumentFile[] files = newDocumentFile.listFiles();
        for (DocumentFile documentFile : files) {
            if (documentFile.isDirectory()) {
                Log.d("RenameMyFiles", CLASS_NAME + "getAllFilesInScope dir " + documentFile.getName());
                if (includeSubfolders) {
                    allFiles.addAll(getAllFilesInScope(documentFile, true, renameAlsoDirectories));
                }
                if (renameAlsoDirectories) {
                    allFiles.add(documentFile);
                }
            } else if (!documentFile.isDirectory()) {
                Log.d("RenameMyFiles", CLASS_NAME + "getAllFilesInScope file " + documentFile.getName());
                allFiles.add(documentFile);
            }
        }
        return allFiles;
    }

    private ArrayList<DocumentFile> getMatchingFilesInScope(ArrayList<DocumentFile> allFilesInScope, RuleBO ruleBO) throws ParseException {
        try {
            Log.d("RenameMyFiles", CLASS_NAME + "getMatchingFilesInScope in " + ruleBO.getFolder());
            ArrayList<DocumentFile> matchingFilesInScope = new ArrayList<>();

            // The rename pattern is compiled once for the whole loop. A syntax error becomes a
            // ParseException that carries the pattern, so doInBackground can fall back to no
            // matches.
            Pattern p = null;
            if (ruleBO.isRegex()) {
                p = Pattern.compile(ruleBO.getReplaceWhat());
            }
            int totalFiles = allFilesInScope.size();
            int progress;
            int counter = 0;
            for (DocumentFile current : allFilesInScope) {
                String filename = current.getName();
                Log.d("RenameMyFiles", CLASS_NAME + "getMatchingFilesInScope filename " + filename);
                // Entries with no name are skipped and do not advance the progress counter.
                if (filename != null) {
                    // filter for files
                    if (!FileUtils.isFilenameFittingFileNameFilter(filename, ruleBO.getFilenameFilter(), ruleBO.isIgnoreCase(),
                            ruleBO.isFilenameFilterRegex())) {
                        Log.d("RenameMyFiles", CLASS_NAME + "getMatchingFilesInScope FILTER filename " + filename + " NOT fitting " + ruleBO.getFilenameFilter());
                        continue;
                    }
                    Log.d("RenameMyFiles", CLASS_NAME + "getMatchingFilesInScope FILTER filename " + filename + " fitting " + ruleBO.getFilenameFilter());

                    // matching based on regex value
                    if (ruleBO.isRegex()) {
                        if (p != null) {
                            // A regex rule matches when the pattern occurs anywhere in the name,
                            // not only when it covers the whole name.
                            Matcher m = p.matcher(filename);
                            if (m.find()) {
                                Log.d("RenameMyFiles", CLASS_NAME + "getMatchingFilesInScope regex");
                                matchingFilesInScope.add(current);
                            }
                        }   // for regex NULL no match will happen
                    } else {    // matching based on case sensitive string value
                        // A plain rule matches on a case-sensitive substring first; only if that
                        // fails and ignoreCase is set is a lower-cased comparison tried.
                        if (filename.contains(ruleBO.getReplaceWhat()) && !ruleBO.isRegex()) {
                            Log.d("RenameMyFiles", CLASS_NAME + "getMatchingFilesInScope string case sensitive");
                            matchingFilesInScope.add(current);
                        } else {    // matching based on case insensitive string value
                            if (ruleBO.isIgnoreCase()) {
                                if (filename.toLowerCase().contains(ruleBO.getReplaceWhat().toLowerCase()) && !ruleBO.isRegex()) {
                                    Log.d("RenameMyFiles", CLASS_NAME + "getMatchingFilesInScope string case insensitive");
                                    matchingFilesInScope.add(current);
                                }
                            }
                        }
                    }

                    // progress, counted over files fitting the filter
                    progress = counter * 100 / totalFiles;
                    // Progress is taken before this file is counted, and it is divided by all
                    // files in scope, including filtered ones: four fitting files out of four
                    // report 0, 25, 50 and 75. With no files the loop never runs, so the division
                    // never meets zero.
                    counter++;
                    Log.d("RenameMyFiles", CLASS_NAME + "getMatchingFilesInScope ruleID " + statisticsBO.getRuleID() + " progress " + progress);
                    statisticsBO.setProgress(progress);
                    publishProgress(progress);
                }
            }
            Log.d("RenameMyFiles", CLASS_NAME + "getMatchingFilesInScope " + matchingFilesInScope.size());
            return matchingFilesInScope;
        } catch (PatternSyntaxException e) {
            Log.d("RenameMyFiles", CLASS_NAME + "getMatchingFilesInScope " + e.getMessage());
            throw new ParseException(ruleBO.getReplaceWhat(), 0);
        }
    }

    @Override
    public void onPostExecute() {
        // Hands over the same StatisticsBO object; if this runs after a restart return, the object
        // lacks matching files and the final progress.
        loadFilesCallback.onFilesLoaded(statisticsBO);
    }

    @Override
    protected void onProgressUpdate(int progress) {
        // The int argument is ignored, and the percentage travels inside statisticsBO, set just
        // before each publishProgress call in the matching loop. The first call, from
        // doInBackground, carries whatever progress StatisticsBO starts with.
        loadFilesCallback.onProgress(statisticsBO);
    }
}
