/*
 * Runs the repository's full set-top-box sync on the supplied dispatcher, passes progress messages
 * through, and returns the repository's Result unchanged.
 */
package com.talrabex.data.sync

import com.talrabex.data.repo.SyncRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SyncManager(private val repo: SyncRepository, private val io: CoroutineDispatcher) {
    companion object {
        private const val TAG = "SyncManager"
    }

    suspend fun runFullSync(
        stbCode: String,
        stbIdentifier: String,
        stbModel: String,
        onProgress: ((String) -> Unit)? = null
    ): Result<Unit> = withContext(io) { repo.syncAll(stbCode, stbIdentifier, stbModel, onProgress) }
}
