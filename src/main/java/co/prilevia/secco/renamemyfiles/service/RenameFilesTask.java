package co.prilevia.secco.renamemyfiles.service;

import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import co.prilevia.secco.commons.MyAsyncTask;
import co.prilevia.secco.renamemyfiles.datamodel.RenameLog;
import co.prilevia.secco.renamemyfiles.datamodel.RenameServiceData;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;
import co.prilevia.secco.renamemyfiles.datamodel.StatisticsBO;
import co.prilevia.secco.renamemyfiles.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Renames the matching files of one rule in the background. Counters and log entries are added to
 * the RenameServiceData passed in, which the service shares across all rules, so nothing is reset
 * here.
 */
public class RenameFilesTask extends MyAsyncTask {

    private final RuleBO ruleBO;
    private final StatisticsBO statisticsBO;
    private final RenameServiceData renameServiceData;
    private final RenameFilesTaskCallback renameFilesTaskCallback;

    public interface RenameFilesTaskCallback {
        void onFilesRenamed(RenameServiceData renameServiceData);
        void onProgress(RenameServiceData renameServiceData);
    }

    private static final String CLASS_NAME = "RenameFilesTask ";

    /**
     * Constructing the task is enough to start it; callers must not call execute again.
     */
    public RenameFilesTask(RuleBO ruleBO, StatisticsBO statisticsBO, RenameServiceData renameServiceData, RenameFilesTaskCallback renameFilesTaskCallback) {
        this.ruleBO = ruleBO;
        this.statisticsBO = statisticsBO;
        this.renameServiceData = renameServiceData;
        this.renameFilesTaskCallback = renameFilesTaskCallback;
        // now execute the task (which will call back a method on the activity)
        execute();
    }

    @Override
    public void doInBackground() {
        Log.d("RenameMyFiles", CLASS_NAME + "doInBackground reading files");

        publishProgress(0);

        ArrayList<DocumentFile> allFilesInScopeArrayList = statisticsBO.getAllFilesInScopeArrayList();
        // With either list null the task returns without renaming, without adding log entries and
        // without publishing 100.
        if (allFilesInScopeArrayList == null) {
            return;
        }
        ArrayList<DocumentFile> matchingFilesArrayList = statisticsBO.getMatchingFilesArrayList();
        if (matchingFilesArrayList == null) {
            return;
        }

        // Let's create an array out of path (which are full, unlike files)
        ArrayList<String> allFileArrayList = new ArrayList<>();

        // First time we fill this array, then in a smarter way we can update only the DocumentFile changed
        for (DocumentFile documentFile : allFilesInScopeArrayList) {
                allFileArrayList.add(FileUtils.getPathToShowFromDocumentFile(documentFile));
                Log.v("RenameMyFiles", CLASS_NAME + "renameFiles allFileArrayList " + FileUtils.getPathToShowFromDocumentFile(documentFile));
        }

        for (DocumentFile documentFile : matchingFilesArrayList) {
            // Progress is published each time the number of processed files is a multiple of 100.
            // The loop runs only when the list is not empty, so the division below never divides
            // by zero.
            if((renameServiceData.counterNotRenamed+renameServiceData.counterRenamed+renameServiceData.counterNoRenameNeeded)%100==0) {
                Log.d("RenameMyFiles", CLASS_NAME + "renameFiles working " + (renameServiceData.counterNotRenamed + renameServiceData.counterRenamed + renameServiceData.counterNoRenameNeeded));
                publishProgress((100 * (renameServiceData.counterNotRenamed + renameServiceData.counterRenamed + renameServiceData.counterNoRenameNeeded))/matchingFilesArrayList.size());
            }
            String oldFilename = documentFile.getName();
            // A file with no name counts as not renamed and gets no log entry.
            if (oldFilename == null) {
                // Updating counters
                renameServiceData.counterNotRenamed++;
                // we continue with the next document
                continue;
            }
            String newFilename = FileUtils.getNewFilename(oldFilename, ruleBO);

            String oldFullPath = FileUtils.getPathToShowFromDocumentFile(documentFile);
            String newFullPath = FileUtils.getNewPathToShow(documentFile, newFilename);

            // Now the actual renaming
            // logic 0 - no renaming necessary
            if (newFilename.equals(oldFilename)) {
                Log.d("RenameMyFiles", CLASS_NAME + "renameFiles skipping file " + oldFilename);
                // Logging the skipping with reason 0, no renaming needed
                renameServiceData.renameLogArrayList.add(new RenameLog(ruleBO.getName(), RenameLog.RENAME_NOT_NEEDED, oldFullPath, newFilename));

                // Updating counters
                renameServiceData.counterNoRenameNeeded++;

                // and stepping to the next file
                continue;
            }
            // logic 0 - end

            // logic 1 - checking to see if another file exists
            // The new filename is going to be different, so we check if it already exists
            // When only the case of the characters changes, this check is skipped
            if (!newFilename.equalsIgnoreCase(oldFilename)) {
                if (FileUtils.doesSuchFileExist(allFileArrayList, newFullPath)) {
                    // Two possibilities: avoid renaming or overwrite
                    if (!ruleBO.isOverwriteFiles()) {
                        // non cancello, quindi avviso che non ho rinomina nulla
                        Log.e("RenameMyFiles", CLASS_NAME + "renameFiles couldn't rename the file as it exists " + newFilename);
                        // counter increased
                        renameServiceData.counterNotRenamed++;
                        // Logging the skipping with reason 1, no renaming possible due to overwrite already existing
                        renameServiceData.renameLogArrayList.add(new RenameLog(ruleBO.getName(), RenameLog.RENAME_FAILED_ANOTHER_FILE_EXISTS, oldFullPath, newFilename));
                        // and stepping to the next file
                        continue;
                    }
                    // overwriting wanted
                    Log.d("RenameMyFiles", CLASS_NAME + "renameFiles file exists so deleting");
                    // A null result, when no DocumentFile in scope has that path, is handled the
                    // same as a failed delete.
                    DocumentFile documentFileExisting = FileUtils.getDocumentFileByPath(statisticsBO.getAllFilesInScopeArrayList(), newFullPath);
                    if (documentFileExisting == null || !documentFileExisting.delete()) {
                        // Something bad, I didn't manage to delete the file
                        Log.e("RenameMyFiles", CLASS_NAME + "renameFiles couldn't delete the file " + newFilename);
                        // Updating counters
                        renameServiceData.counterNotRenamed++;
                        // Logging the skipping with reason 2, no renaming possible due to impossibility to delete it an overwrite it
                        renameServiceData.renameLogArrayList.add(new RenameLog(ruleBO.getName(), RenameLog.RENAME_FAILED_COULDNT_DELETE_EXISTING_FILE, oldFullPath, newFilename));
                        // and stepping to the next file
                        continue;
                    }
                } else {
                    // Target file is different and doesn't exist yet
                    Log.d("RenameMyFiles", CLASS_NAME + "renameFiles this is the cleanest case, all controls skipped, just rename to " + newFilename);
                }
            } else {
                // Target file is different from original one, but only because of a change from lower to upper case chars
                // In this case the renameTo doesn't work, so I'm renaming the file to a temporary one
                // An existing file could be called as the temp file, so the date format is ddMMyyyy_HHmmss_SSS
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss_SSS", Locale.getDefault());
                // The millisecond timestamp keeps the temporary name unlikely to match an existing
                // file. If the second rename below fails, the file keeps this temporary name and
                // is logged with reason 3.
                String temporaryName = "temp_" + simpleDateFormat.format(new Date());
                if (!documentFile.renameTo(temporaryName)) {
                    Log.e("RenameMyFiles", CLASS_NAME + "renameFiles couldn't rename the file " + oldFilename + " to " + newFilename);
                    // Updating counters
                    renameServiceData.counterNotRenamed++;
                    // Logging the skipping with reason 3, no renaming possible
                    renameServiceData.renameLogArrayList.add(new RenameLog(ruleBO.getName(), RenameLog.RENAME_FAILED_COULDNT_RENAME_FILE, oldFullPath, newFilename));
                    // and stepping to the next file
                    continue;
                }
                Log.d("RenameMyFiles", CLASS_NAME + "renameFiles file renamed from " + oldFilename + " to temp name " + temporaryName);
            }

            if (!documentFile.renameTo(newFilename)) {
                Log.e("RenameMyFiles", CLASS_NAME + "renameFiles couldn't rename the file " + oldFilename + " to " + newFilename);
                // Updating counters
                renameServiceData.counterNotRenamed++;
                // Logging the skipping with reason 3, no renaming possible
                renameServiceData.renameLogArrayList.add(new RenameLog(ruleBO.getName(), RenameLog.RENAME_FAILED_COULDNT_RENAME_FILE, oldFullPath, newFilename));
                // and stepping to the next file
                continue;
            } else {

                // I eventually rename files inside allFileArrayList for future cases, as I keep this list from the start
                for (int i = 0; i < allFileArrayList.size(); i++) {
                    String filePathString = allFileArrayList.get(i);
                    if (filePathString.equals(oldFullPath)) {
                        Log.i("RenameMyFiles", CLASS_NAME + "renameFiles removing path " + filePathString);
                        allFileArrayList.remove(i);
                        Log.i("RenameMyFiles", CLASS_NAME + "renameFiles adding path " + newFullPath);
                        allFileArrayList.add(newFullPath);
                        for (String pathString : allFileArrayList) {
                            Log.v("RenameMyFiles", CLASS_NAME + "renameFiles all paths listing " + pathString);
                        }
                    }
                }
                // "Moved" is the right operation, but it implies a another path, instead of a rename in the same folder
                Log.i("RenameMyFiles", CLASS_NAME + "renameFiles file renamed from " + oldFilename + " to " + newFilename);

                // Logging the renaming with success
                renameServiceData.renameLogArrayList.add(new RenameLog(ruleBO.getName(), RenameLog.RENAME_OK, oldFullPath, newFilename));

                // Updating counters
                renameServiceData.counterRenamed++;

            }

        }

        // The task publishes 100 only when it completes the loop over the matching files.
        publishProgress(100);
    }

    // invoked on the UI thread
    @Override
    public void onPostExecute() {
        Log.d("RenameMyFiles", CLASS_NAME + "onPostExecute size " + renameServiceData.renameLogArrayList.size());
        // Hands back the same shared instance, which the service then uses for the next rule.
        renameFilesTaskCallback.onFilesRenamed(renameServiceData);
    }

    @Override
    protected void onProgressUpdate(int progress) {
        // The percentage is ignored; the callback receives the shared counters instead.
        renameFilesTaskCallback.onProgress(renameServiceData);
    }

}
