/*
 * Runs a library sync and exposes its progress as one SyncState flow. startIfNeeded skips the sync
 * when categories already exist and otherwise calls run. run replaces the state when it starts, on
 * each progress message from runFullSync, and when it ends; success also marks the shared
 * SyncStatusStore as synced.
 */
package com.talrabex.tv.ui.sync

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talrabex.data.db.AppDatabase
import com.talrabex.data.sync.SyncManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SyncViewModel(
    private val db: AppDatabase,
    private val sync: SyncManager,
    private val syncStatus: SyncStatusStore
) : ViewModel() {

    private val _ui = MutableStateFlow(SyncState())
    val ui: StateFlow<SyncState> = _ui

    companion object {
        private const val TAG = "SyncViewModel"
    }

    fun startIfNeeded(stbCode: String, stbIdentifier: String, stbModel: String) {
        // A running or finished sync is not started again, but a failed one (running false, done
        // false) can be.
        if (_ui.value.running || _ui.value.done) return

        viewModelScope.launch {
            // Any stored category row is taken as an earlier sync, so only a count of 0 leads to
            // run.
            val hasCats = db.categoryDao().count() > 0
            if (hasCats) {
                _ui.value = SyncState(
                    running = false,
                    message = "Up to date",
                    done = true
                )
            } else {
                run(stbCode, stbIdentifier, stbModel)
            }
        }
    }

    fun run(stbCode: String, stbIdentifier: String, stbModel: String) {
        // Only running blocks here, so calling run directly can repeat a sync that already
        // finished.
        if (_ui.value.running) return

        viewModelScope.launch {
            _ui.value = SyncState(
                running = true,
                message = "Syncing your library..."
            )

            val result = sync.runFullSync(stbCode, stbIdentifier, stbModel) { msg ->
                _ui.value = SyncState(
                    running = true,
                    message = msg
                )
            }

            if (result.isSuccess) {
                syncStatus.markSynced()
                _ui.value = SyncState(
                    running = false,
                    message = "All set!",
                    done = true
                )
            }

            // On failure done stays false so startIfNeeded can retry, and a null exception message
            // shows as Unknown error.
            val failure = result.exceptionOrNull()
            if (failure != null) {
                _ui.value = SyncState(
                    running = false,
                    message = "Sync failed",
                    error = failure.message ?: "Unknown error",
                    done = false
                )
            }
        }
    }
}
