/*
 * Runs the rename rules as a started service, one rule at a time, while keeping a foreground
 * notification updated. onStartCommand either starts a run, taking a wake lock and building the
 * rule list, or stops and resets the state. Rules are processed through a callback chain:
 * startNewRuleRenamingOrFinish picks the rule at renameServiceData.currentRule, and
 * renameFilesForRule loads that rule's files with LoadFilesTask and renames them with
 * RenameFilesTask. RenameFilesTask's completion then calls startNewRuleRenamingOrFinish again. All
 * rules share one RenameServiceData, so counters and log records add up across rules. Once the
 * index passes the last rule, finishRenameFiles stores the log, posts the summary, informs the
 * activity and stops the service.
 */
package co.prilevia.secco.renamemyfiles.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import co.prilevia.secco.commons.DialogProgress;
import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RenameLog;
import co.prilevia.secco.renamemyfiles.datamodel.RenameServiceData;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;
import co.prilevia.secco.renamemyfiles.datamodel.StatisticsBO;
import co.prilevia.secco.renamemyfiles.utils.FileUtils;
import co.prilevia.secco.renamemyfiles.utils.LoadFilesTask;

import java.util.ArrayList;

public class RenameService extends Service {
    // Tag used to log output to LogCat
    private static final String CLASS_NAME = "RenameService ";
    /**
     * Null until the first accepted start request; it is set on each start and released by
     * cleanObjects.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * The service is only started through intents and binding is not supported, so null is
     * returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        Log.d("RenameMyFiles", CLASS_NAME + "onDestroy cleanObjects");

        // false because the service is already being destroyed; only the run state and the wake
        // lock need resetting.
        cleanObjects(false);
        super.onDestroy();
    }

    private ArrayList<RuleBO> ruleBOArrayList;
    /**
     * True from an accepted start request until cleanObjects, which makes a second start request
     * during a run a no-op.
     */
    private boolean isRunning =false;
    /**
     * ALL_RULES stands for all active rules, both as state and as the intent default.
     */
    private int ruleId=ServiceController.ALL_RULES;
    /**
     * Created fresh for each run and shared by reference with every RenameFilesTask, which updates
     * its counters and log list in place.
     */
    private RenameServiceData renameServiceData;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("RenameMyFiles", CLASS_NAME + "onStartCommand");

        // PARAM_IS_RUNNING true asks to start a run and false asks to stop; a missing extra counts
        // as a stop.
        boolean isRunningFromAction = intent.getBooleanExtra("PARAM_IS_RUNNING", false);
        int ruleIdFromAction = intent.getIntExtra("PARAM_RULE_ID", ServiceController.ALL_RULES);

        Log.i("RenameMyFiles", CLASS_NAME + "onStartCommand from intent" +
                " isRunningFromAction: " + isRunningFromAction +
                " | ruleIdFromAction: " + ruleIdFromAction +
                " | CURRENT isRunning: " + this.isRunning +
                " | CURRENT ruleId: " + ruleId);

        if (true == isRunningFromAction) {

            // A start request during a run is only logged. If rule 5 is being processed and a
            // start for rule 7 arrives, the rule 7 request is dropped and no second chain is
            // launched.
            if (isRunning) {
                Log.i("RenameMyFiles", CLASS_NAME + "onStartCommand ALREADY RUNNING for ruleId " + this.ruleId);
            } else {
                // I start only when not already running, otherwise I leave the wakelock and other parameters unchanged
                this.isRunning = isRunningFromAction;
                this.ruleId = ruleIdFromAction;
                Log.i("RenameMyFiles", CLASS_NAME + "onStartCommand for ruleId " + this.ruleId);

                // Inititializing the wakelock
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                try {
                    if (powerManager != null) {
                        // The partial wake lock keeps the CPU awake while the screen is off; the
                        // ten-minute timeout frees it even if cleanObjects is never reached.
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "co.prilevia.secco.renamemyfiles:wakelock");
                        if (wakeLock != null) {
                            // Ten-minutes wakelock
                            wakeLock.acquire(1000 * 60 * 10L /*10 minutes*/);
                        }
                    }
                    Log.d("RenameMyFiles", CLASS_NAME + "onStartCommand Wakelock acquired");
                } catch (Exception e) {
                    Log.w("RenameMyFiles", CLASS_NAME + "onStartCommand Exception while acquiring wakelock...");
                }
                // Now the service is running here, we'll do that job
                startRenameFiles();
            }
        }
        else if (true != isRunningFromAction) {
            // A stop request
            Log.d("RenameMyFiles", CLASS_NAME + "onStartCommand NOT_RUNNING");
            // cleaning the state, otherwise isRunning would stay "true"
            cleanObjects(true);
        }
        // If the process is killed during a run, the system does not recreate the service, so an
        // interrupted run is not resumed.
        return START_NOT_STICKY;
    }

    /**
     * Resets the run state so that a later start request is accepted. The release is wrapped
     * because wakeLock is null if no run ever started, and releasing a lock that the timeout
     * already freed throws; both cases end in the catch.
     */
    private void cleanObjects(boolean stopIt) {
        Log.d("RenameMyFiles", CLASS_NAME + "cleanObjects");

        // Resetting the state
        this.isRunning=false;
        this.ruleId=ServiceController.ALL_RULES;

        try {
            wakeLock.release();
            Log.d("RenameMyFiles", CLASS_NAME + "cleanObjects Wakelock released");
        } catch (Exception e) {
            Log.d("RenameMyFiles", CLASS_NAME + "cleanObjects " + "Exception while releasing wakelock...");
        }

        // stopIt is true for stop requests and finished runs, and false from onDestroy, where the
        // service is already stopping.
        if(stopIt) {
            Log.d("RenameMyFiles", CLASS_NAME + "cleanObjects stopSelf()");
            stopSelf();
        }
    }

    private void startRenameFiles() {
        Log.i("RenameMyFiles", CLASS_NAME + "startRenameFiles ruleId "+this.ruleId);

        // DataAccessLogic with the logic of collecting data from the DB
        DataAccessLogic.refreshRuleData(this);

        if(this.ruleId==ServiceController.ALL_RULES) {
            // All active rules
            ruleBOArrayList = DataAccessLogic.getActiveRules(this);
        } else { // passed a ruleId, so we want only one rule
            Log.i("RenameMyFiles", CLASS_NAME + "startRenameFiles ONE RULE ONLY " +this.ruleId);
            // ArrayList to be handled in the same way, even if I only have one element
            ruleBOArrayList = new ArrayList<>();
            RuleBO ruleBO= DataAccessLogic.getRuleBOByID(this, this.ruleId);
            // A missing rule is handled the same way as no active rules
            if (ruleBO != null) {
                ruleBOArrayList.add(ruleBO);
            }
        }

        renameServiceData = new RenameServiceData();
        // totalActiveRules bounds the loop in startNewRuleRenamingOrFinish. With 0 rules, for
        // example an unknown ruleId, the run finishes at once with only the start and finish log
        // records.
        renameServiceData.totalActiveRules = ruleBOArrayList.size();
        // Initial techincal record of the log (code 1001)
        renameServiceData.renameLogArrayList.add(new RenameLog("", RenameLog.RENAME_START, "", ""));

        Log.i("RenameMyFiles", CLASS_NAME + "startRenameFiles totalActiveRules "+renameServiceData.totalActiveRules);

        startNewRuleRenamingOrFinish();
    }

    private void finishRenameFiles() {
        Log.d("RenameMyFiles", CLASS_NAME + "finishRenameFiles " + renameServiceData.currentRule +" finishing");

        // Final techincal record of the log, only related to results: 1002 without errors, 1003 with errors
        if (renameServiceData.counterNotRenamed + renameServiceData.counterNoFolder == 0) {
            renameServiceData.renameLogArrayList.add(new RenameLog("", RenameLog.RENAME_FINISH, "", ""));
        } else {
            renameServiceData.renameLogArrayList.add(new RenameLog("", RenameLog.RENAME_FINISH_KO, "", ""));
        }

        Log.d("RenameMyFiles", CLASS_NAME + "finishRenameFiles renameLogArrayList " + renameServiceData.renameLogArrayList.size());
        for(RenameLog renameLog: renameServiceData.renameLogArrayList) Log.v("RenameMyFiles", CLASS_NAME + "finishRenameFiles "+renameLog.toString());

        // Records are now inserted in the table
        DataAccessLogic.insertRenameLogList(this, renameServiceData.renameLogArrayList);

        // Final notification
        NotificationUtils.sendNotification(this, false, renameServiceData);

        // Informing the Activity
        ServiceController.sendBroadcastToActivity(this, renameServiceData);

        // Called after the log is stored and the broadcast is sent, and before cleanObjects stops
        // the service.
        DialogProgress.setServiceFinishedInBackground(this, true);

        cleanObjects(true);
    }

    private void startNewRuleRenamingOrFinish() {
        Log.d("RenameMyFiles", CLASS_NAME + "startNewRuleRenamingOrFinish " + renameServiceData.currentRule);

        // currentRule is the index of the next rule to run, and a value outside 0 to
        // totalActiveRules - 1 ends the run. With 3 rules, indexes 0, 1 and 2 are processed, and
        // the value 3 reached after the third rule triggers finishRenameFiles.
        if (renameServiceData.currentRule < 0 ||
                renameServiceData.currentRule >= renameServiceData.totalActiveRules) {
            finishRenameFiles();
        } else {
            RuleBO ruleBO = ruleBOArrayList.get(renameServiceData.currentRule);
            renameFilesForRule(ruleBO);
        }
    }

    private void renameFilesForRule(RuleBO ruleBO) {
        Log.d("RenameMyFiles", CLASS_NAME + "renameFilesForRule " + renameServiceData.currentRule);
        // Incremented before the notification is sent, so the running text receives a 1-based rule
        // number: the first of 3 rules passes 1 and 3. The incremented value is also the index
        // used by the next call.
        renameServiceData.currentRule++;

        // A missing folder is counted, but the rule still goes through loading and renaming.
        if(!FileUtils.doesFolderExist(this, ruleBO)) {
            renameServiceData.counterNoFolder++;
        }

        NotificationUtils.sendNotification(this, true, renameServiceData);

        // First call to get only one running in background
        new LoadFilesTask(this, ruleBO, new LoadFilesTask.LoadFilesCallback() {

            @Override
            public void onProgress(StatisticsBO statisticsBO) {
                Log.v("RenameMyFiles", CLASS_NAME + "LoadFilesTask onProgress ruleID: " + statisticsBO.getRuleID()+" progress: " + statisticsBO.getProgress());
            }

            // RenameFilesTask calls execute from its own constructor, so creating it is enough to
            // start it.
            @Override
            public void onFilesLoaded(StatisticsBO statisticsBO) {

                // Esegui Renamemaking
                new RenameFilesTask(ruleBO, statisticsBO, renameServiceData, new RenameFilesTask.RenameFilesTaskCallback() {

                    @Override
                    public void onProgress(RenameServiceData renameServiceData) {
                        Log.v("RenameMyFiles", CLASS_NAME + "RenameFilesTask onProgress ruleID: " + statisticsBO.getRuleID());

                        // RenameFilesTask publishes progress at its start, after every 100 files
                        // handled and at its end; each call reposts the foreground notification
                        // with the current counters.
                        NotificationUtils.sendNotification(RenameService.this, true, renameServiceData);
                    }

                    @Override
                    public void onFilesRenamed(RenameServiceData renameServiceData) {
                        Log.v("RenameMyFiles", CLASS_NAME + "RenameFilesTask onFilesRenamed ruleID: " + statisticsBO.getRuleID());

                        // Reasses the object
                        RenameService.this.renameServiceData = renameServiceData;

                        // Starting the next rule only from this callback keeps the rules strictly
                        // sequential: one rule's loading and renaming end before the next rule
                        // begins.
                        startNewRuleRenamingOrFinish();
                    }
                });

            }

        });
    }

}
