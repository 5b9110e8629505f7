/*
 * Runs one content sync as a WorkManager coroutine job, but only when stored activation data says
 * the device is activated and has a customer code. For each run it builds a fresh database,
 * Retrofit API, repository and sync manager, then calls runFullSync with the code, device id and
 * model. Progress values are published as work data under PROGRESS. A failed sync or any thrown
 * exception returns retry, so WorkManager reruns the job after its backoff delay.
 * getForegroundInfo supplies an ongoing, low-importance notification for when WorkManager runs the
 * job in the foreground.
 */
package com.talrabex.tv.sync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.talrabex.data.db.DbModule
import com.talrabex.data.remote.SyncApi
import com.talrabex.data.repo.SyncRepository
import com.talrabex.data.sync.SyncManager
import com.talrabex.tv.BuildConfig
import com.talrabex.tv.DeviceIdManager
import com.talrabex.tv.security.ActivationPrefs
import kotlinx.coroutines.Dispatchers
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class BackgroundSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        const val UNIQUE_WORK_NAME = "background_sync"
        const val PROGRESS = "progress"
        private const val TAG = "BackgroundSyncWorker"
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "sync_channel"
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        return createForegroundInfo("Syncing content...")
    }

    /**
     * Creates the channel on every call; registering the same CHANNEL_ID again keeps one channel
     * instead of adding a second.
     */
    private fun createForegroundInfo(progress: String): ForegroundInfo {
        val title = "Luna TV Sync"
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Content Sync",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Background content synchronization"
        }

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(title)
            .setTicker(title)
            .setContentText(progress)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setOngoing(true)
            .build()

        return ForegroundInfo(NOTIFICATION_ID, notification)
    }

    override suspend fun doWork(): Result {
        return try {
            val activationPrefs = ActivationPrefs(applicationContext)
            val activationInfo = activationPrefs.getInfo()

            // An inactive device returns success rather than failure, so no retry is queued and
            // the periodic schedule keeps running.
            if (!activationInfo.activated) {
                return Result.success()
            }

            val customerCode = activationInfo.code
            // A null or blank code is handled like a missing activation and skips the sync.
            if (customerCode.isNullOrBlank()) {
                return Result.success()
            }

            val deviceId = DeviceIdManager.getPreferredDeviceId(applicationContext)

            // Nothing is cached between runs, so each execution builds its own database handle and
            // HTTP client.
            val db = DbModule.build(applicationContext)
            val retrofit = Retrofit.Builder()
                .baseUrl(BuildConfig.PROXY_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val api = retrofit.create(SyncApi::class.java)
            val syncRepository = SyncRepository(db, api)
            val syncManager = SyncManager(syncRepository, Dispatchers.IO)

            val result = syncManager.runFullSync(
                stbCode = customerCode,
                stbIdentifier = deviceId,
                stbModel = Build.MODEL,
                onProgress = { progress ->
                    setProgressAsync(workDataOf(PROGRESS to progress))
                }
            )

            // Only the sync result decides the outcome, so a failed sync is retried with backoff
            // and is never marked as failed.
            if (result.isSuccess) {
                Result.success()
            } else {
                Result.retry()
            }

        } catch (e: Exception) {
            // Any exception, including one thrown while building the database or client, ends in
            // retry.
            Result.retry()
        }
    }
}
