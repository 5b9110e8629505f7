package com.talrabex.tv.ui.livetv

/** Audio track selection, either by language or by a specific track override. */
sealed class AudioSelection {
    data class ByLanguage(val language: String) : AudioSelection()
    /**
     * Identifies one exact track by group uid and index within that group.
     */
    data class ByOverride(val groupUid: Int, val trackIndex: Int) : AudioSelection()
}
