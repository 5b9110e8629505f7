/*
 * Schedules BackgroundSyncWorker through WorkManager under two unique names: a daily periodic job
 * and a one-time manual job, both waiting for a connected network. With unique names, repeated
 * calls act on the existing job and do not pile up copies. cancelAllSync stops both names, and
 * getSyncWorkInfo lets callers watch the manual job's state and progress.
 */
package com.talrabex.tv.sync

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object SyncScheduler {

    private const val PERIODIC_SYNC_WORK_NAME = "periodic_daily_sync"
    private const val MANUAL_SYNC_WORK_NAME = "manual_sync"
    private const val TAG = "SyncScheduler"

    fun schedulePeriodicSync(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Runs once a day, within a two-hour flex window
        val periodicWork = PeriodicWorkRequestBuilder<BackgroundSyncWorker>(1, TimeUnit.DAYS, 2, TimeUnit.HOURS)
            .setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                10000,
                TimeUnit.MILLISECONDS
            )
            .build()

        // KEEP leaves an already scheduled periodic job untouched, so calling this on every start
        // does not reset its next run time.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC_SYNC_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            periodicWork
        )
    }

    fun triggerManualSync(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val manualWork = OneTimeWorkRequestBuilder<BackgroundSyncWorker>()
            .setConstraints(constraints)
            .build()

        // REPLACE cancels any pending or running manual sync and starts a new one, so repeated
        // triggers restart the sync.
        WorkManager.getInstance(context).enqueueUniqueWork(
            MANUAL_SYNC_WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            manualWork
        )
    }

    fun cancelAllSync(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(PERIODIC_SYNC_WORK_NAME)
        WorkManager.getInstance(context).cancelUniqueWork(MANUAL_SYNC_WORK_NAME)
    }

    /**
     * Only the manual job is observed, so periodic runs do not appear in this list.
     */
    fun getSyncWorkInfo(context: Context): LiveData<List<WorkInfo>> =
        WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData(MANUAL_SYNC_WORK_NAME)
}
