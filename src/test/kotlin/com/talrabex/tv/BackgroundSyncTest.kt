package com.talrabex.tv

import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.talrabex.data.db.DbModule
import com.talrabex.tv.sync.BackgroundSyncWorker
import com.talrabex.tv.sync.SyncScheduler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J13: the background sync worker and its schedule. */
class BackgroundSyncTest : AppTest() {
    /**
     * doWork runs directly on the test thread, without WorkManager's scheduling or constraints.
     */
    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<BackgroundSyncWorker>(context).build().doWork() }
    private fun categoryCount() = runBlocking { DbModule.build(context).categoryDao().count() }

    @Test
    fun workerSyncsBehindTheGateAndSkipsWithoutIt() {
        // Without an activation the worker still reports success, but it sends no request and
        // stores no category.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertTrue(server.requests.isEmpty())
        assertEquals(0, categoryCount())

        storeActivation()
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // 11 is the number of categories a full sync from StandInServer stores.
        assertEquals(11, categoryCount())
    }

    @Test
    fun aSuccessfulSyncFromTheAppSchedulesTheDailySync() {
        // The schedule is cancelled first, so enqueued work found later can only come from the
        // app's own sync.
        SyncScheduler.cancelAllSync(context)
        storeActivation()
        launch()
        waitForText("10 channels")
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("periodic_daily_sync").get()
        assertTrue(work.any { it.state == WorkInfo.State.ENQUEUED })
    }
}
