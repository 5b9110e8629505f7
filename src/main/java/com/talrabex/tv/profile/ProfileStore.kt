package com.talrabex.tv.profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * In-memory profile state. Defaults to Adults unless another initial
 * profile is given.
 *
 * The kids-only allow-lists are kept per content type and hold
 * category server ids.
 */
class ProfileStore(
    initialProfile: ViewerProfile = ViewerProfile.Adults,
    initialKidsAllowList: Map<ContentFilterType, Set<String>> = emptyMap(),
) {
    private val _selectedProfile = MutableStateFlow(initialProfile)
    val selectedProfile: StateFlow<ViewerProfile> = _selectedProfile.asStateFlow()

    /**
     * Private so callers change allow-lists only through the replace and clear methods.
     */
    private val kidsAllowLists = MutableStateFlow(initialKidsAllowList)

    fun selectProfile(profile: ViewerProfile) { _selectedProfile.value = profile }

    suspend fun selectProfileSuspend(profile: ViewerProfile) {
        // Completes immediately on a StateFlow and has the same effect as selectProfile.
        _selectedProfile.emit(profile)
    }

    /**
     * Allowed category ids for [type] in the Kids profile; empty when
     * nothing is set for that type.
     */
    fun kidsCategories(type: ContentFilterType): Flow<Set<String>> =
        kidsAllowLists.map { it[type].orEmpty() }

    /**
     * Replaces the set of allowed category IDs for one content type.
     */
    fun setKidsCategories(type: ContentFilterType, categoryServerIds: Set<String>) {
        // Maps are immutable, so a new map is built and swapped in atomically; the previous set
        // for this type is replaced, not merged.
        kidsAllowLists.update { it + (type to categoryServerIds) }
    }

    /** Drops the explicit choice for [type]. */
    fun clearKidsCategories(type: ContentFilterType) {
        // Returning the same map when the key is absent leaves the value unchanged, so collectors
        // of kidsCategories are not re-notified.
        kidsAllowLists.update { current ->
            if (current.containsKey(type)) current - type else current
        }
    }
}
