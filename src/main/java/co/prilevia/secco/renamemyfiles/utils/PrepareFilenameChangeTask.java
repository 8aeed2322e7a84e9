/*
 * Builds a preview of renames for one rule: for each matching document it records the path shown
 * now and the path it would have after the rule's renaming. The constructor starts the task
 * itself, so creating the object is enough. Progress is reported in percent through
 * onProgressUpdate, and the finished list goes to the PrepareFilenameChange callback in
 * onPostExecute.
 */
package co.prilevia.secco.renamemyfiles.utils;

import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import co.prilevia.secco.commons.MyAsyncTask;
import co.prilevia.secco.renamemyfiles.datamodel.FilenameChangeBO;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;

import java.util.ArrayList;

public class PrepareFilenameChangeTask extends MyAsyncTask {
    private static final String CLASS_NAME = "PrepareFilenameChangeTask ";
    private final PrepareFilenameChange prepareFilenameChange;
    private final RuleBO ruleBO;
    private final ArrayList<DocumentFile> matchingFilesArrayList;
    private final ArrayList<FilenameChangeBO> filenameChangeBOArrayList = new ArrayList<>();

    /**
     * All fields are assigned before execute() runs, because doInBackground reads them.
     */
    public PrepareFilenameChangeTask(RuleBO ruleBO, ArrayList<DocumentFile> matchingFilesArrayList, PrepareFilenameChange prepareFilenameChange) {
        this.ruleBO = ruleBO;
        this.matchingFilesArrayList = matchingFilesArrayList;
        this.prepareFilenameChange = prepareFilenameChange;
        execute();
    }

    @Override
    public void doInBackground() {
        Log.d("RenameMyFiles", CLASS_NAME + "doInBackground reading files");
        // Counts only files that produced a preview entry, so it drives the percentage.
        int numberOfFilesProcessed = 0;

        // Reports 0 first, so the UI has a starting value even if the list is empty.
        publishProgress(0);

        for (DocumentFile documentFile : matchingFilesArrayList) {
            FilenameChangeBO filenameChangeBO = new FilenameChangeBO();
            //old path
            filenameChangeBO.currentFilePath = FileUtils.getPathToShowFromDocumentFile(documentFile);

            // A file without a name is skipped after its current path was read; its entry is
            // dropped, and it is not counted toward progress.
            if (documentFile.getName() == null) {
                continue;
            }
            //new filename
            String newFilename = FileUtils.getNewFilename(documentFile.getName(), ruleBO);

            //to update UI with path of the new name
            filenameChangeBO.newFilePath = FileUtils.getNewPathToShow(documentFile, newFilename);
            Log.d("RenameMyFiles", CLASS_NAME + "doInBackground old: " + filenameChangeBO.currentFilePath + " new: " + filenameChangeBO.newFilePath);

            //add to arraylist for displaying in prompt
            filenameChangeBOArrayList.add(filenameChangeBO);

            numberOfFilesProcessed += 1;

            //progress of reading files
            int progressPercentage = numberOfFilesProcessed * 100 / matchingFilesArrayList.size();
            publishProgress(progressPercentage);
        }
        // Sent unconditionally, because skipped files keep the loop from reaching 100 by itself.
        publishProgress(100);
    }

    @Override
    public void onPostExecute() {
        Log.d("RenameMyFiles", CLASS_NAME + "onPostExecute size " + filenameChangeBOArrayList.size());
        prepareFilenameChange.onFilenamesPrepared(filenameChangeBOArrayList);
    }

    @Override
    protected void onProgressUpdate(int progress) {
        //update progress in UI
        prepareFilenameChange.onProgress(progress);
    }

    public interface PrepareFilenameChange {
        void onFilenamesPrepared(ArrayList<FilenameChangeBO> filenameChangeBOArrayList);

        void onProgress(int progress);
    }
}
