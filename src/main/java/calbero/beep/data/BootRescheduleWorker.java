/*
 * Runs the alarm restore as a one-time WorkManager job. enqueue puts the action string into the
 * input data and queues the request under one unique name. doWork then reloads the stored alarms,
 * rearms each one through Alarms.Repeat and calls Deep.Update.
 */
package calbero.beep.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import calbero.beep.Deep;

/**
 * Restores the alarm schedules through WorkManager, so the restore survives the receiver being
 * cut short after boot, update, time or permission changes.
 */
public class BootRescheduleWorker extends Worker {

    private static final String NAME = "boot_reschedule";
    private static final String ACTION = "action";

    public BootRescheduleWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static Operation enqueue(Context context, String action) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BootRescheduleWorker.class)
                .setInputData(new Data.Builder().putString(ACTION, action).build())
                .build();
        // REPLACE cancels a pending request of the same name, so several triggers in a row end in
        // a single run.
        return WorkManager.getInstance(context).enqueueUniqueWork(NAME, ExistingWorkPolicy.REPLACE, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Set first because Loop.Repeat, reached through Alarms.Repeat, reads App.This.
        App.This = getApplicationContext();
        Alarmd.Load();
        Alarms.Repeat();
        Deep.Update();
        return Result.success();
    }

}
