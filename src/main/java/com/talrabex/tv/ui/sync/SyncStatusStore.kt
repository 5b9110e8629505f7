/*
 * Holds one observable synced flag that markSynced sets true and reset sets false.
 */
package com.talrabex.tv.ui.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SyncStatusStore(
    initialSynced: Boolean = false
) {
    private val syncedState = MutableStateFlow(initialSynced)
    /**
     * Read-only view, so only markSynced and reset can change the flag.
     */
    val isSynced: StateFlow<Boolean> = syncedState.asStateFlow()

    fun markSynced() {
        syncedState.update { true }
    }

    fun reset() {
        syncedState.update { false }
    }
}
