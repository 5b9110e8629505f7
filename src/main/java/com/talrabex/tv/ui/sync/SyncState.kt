/*
 * Immutable snapshot of sync progress; its defaults describe the idle state before any run.
 */
package com.talrabex.tv.ui.sync

data class SyncState(
    val running: Boolean = false,
    val message: String = "Preparing...",
    val error: String? = null,
    val done: Boolean = false,
)
