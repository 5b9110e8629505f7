/*
 * Stores the last watched channel, last category, last EPG refresh time and channel sort option in
 * one DataStore file, with a separate key for each value under the kids profile. Each setter
 * writes a single key inside an edit transaction, choosing the key by isKidsProfile. Readers
 * either observe a key as a Flow or take one snapshot with first(). Every value reads as null
 * until it has been written once.
 */
package com.talrabex.tv.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private const val TAG = "LiveTvPrefs"

/** Process-wide preferences store for live TV data. */
internal val Context.liveTvDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "live_tv_prefs",
)

/**
 * Simple preferences wrapper for Live TV "last channel" persistence.
 * Supports separate channels for regular and kids profiles.
 */
class LiveTvPrefs(private val context: Context) {

    // Regular and kids profiles use distinct keys, so saving for one profile never overwrites the
    // other's entry.
    private val LAST_CHANNEL_ID = stringPreferencesKey("last_channel_server_id")
    private val LAST_CATEGORY_ID = intPreferencesKey("last_category_id")
    private val LAST_CHANNEL_ID_KIDS = stringPreferencesKey("last_channel_server_id_kids")
    private val LAST_CATEGORY_ID_KIDS = intPreferencesKey("last_category_id_kids")
    // EPG refresh times are tracked per profile, so each profile's guide refresh is recorded on
    // its own.
    private val LAST_EPG_REFRESH_TS = longPreferencesKey("last_epg_refresh_ts")
    private val LAST_EPG_REFRESH_TS_KIDS = longPreferencesKey("last_epg_refresh_ts_kids")
    private val CHANNEL_SORT_OPTION = stringPreferencesKey("channel_sort_option")
    private val CHANNEL_SORT_OPTION_KIDS = stringPreferencesKey("channel_sort_option_kids")

    // These flows are built once per instance. DataStore's data flow re-emits on any edit to the
    // file, and the map does not filter duplicates, so collectors may see the same value
    // repeatedly.
    val lastChannelIdFlow: Flow<String?> = context.liveTvDataStore.data.map { it[LAST_CHANNEL_ID] }
    val lastCategoryIdFlow: Flow<Int?> = context.liveTvDataStore.data.map { it[LAST_CATEGORY_ID] }
    val lastChannelIdKidsFlow: Flow<String?> = context.liveTvDataStore.data.map { it[LAST_CHANNEL_ID_KIDS] }
    val lastCategoryIdKidsFlow: Flow<Int?> = context.liveTvDataStore.data.map { it[LAST_CATEGORY_ID_KIDS] }

    // Writes only the key for the given profile; the default false targets the regular profile.
    suspend fun setLastChannelId(channelServerId: String, isKidsProfile: Boolean = false) {
        context.liveTvDataStore.edit { prefs ->
            if (isKidsProfile) {
                prefs[LAST_CHANNEL_ID_KIDS] = channelServerId
            } else {
                prefs[LAST_CHANNEL_ID] = channelServerId
            }
        }
    }

    suspend fun setLastCategoryId(id: Int, isKidsProfile: Boolean = false) {
        context.liveTvDataStore.edit { prefs ->
            if (isKidsProfile) {
                prefs[LAST_CATEGORY_ID_KIDS] = id
            } else {
                prefs[LAST_CATEGORY_ID] = id
            }
        }
    }

    // first() suspends until DataStore has loaded the file, returns the current value and stops
    // collecting, so later changes are not observed.
    suspend fun getLastChannelIdOnce(isKidsProfile: Boolean = false): String? {
        return context.liveTvDataStore.data.map { prefs ->
            if (isKidsProfile) prefs[LAST_CHANNEL_ID_KIDS] else prefs[LAST_CHANNEL_ID]
        }.first()
    }

    suspend fun getLastCategoryIdOnce(isKidsProfile: Boolean = false): Int? {
        return context.liveTvDataStore.data.map { prefs ->
            if (isKidsProfile) prefs[LAST_CATEGORY_ID_KIDS] else prefs[LAST_CATEGORY_ID]
        }.first()
    }

    // Hands back the shared flows created at construction, whereas the EPG and sort getters map a
    // new flow on each call.
    fun getLastChannelIdFlow(isKidsProfile: Boolean): Flow<String?> {
        return if (isKidsProfile) lastChannelIdKidsFlow else lastChannelIdFlow
    }

    fun getLastCategoryIdFlow(isKidsProfile: Boolean): Flow<Int?> {
        return if (isKidsProfile) lastCategoryIdKidsFlow else lastCategoryIdFlow
    }

    // Emits null until a timestamp has been saved for the chosen profile.
    fun getLastEpgRefreshFlow(isKidsProfile: Boolean): Flow<Long?> {
        return context.liveTvDataStore.data.map { prefs ->
            if (isKidsProfile) prefs[LAST_EPG_REFRESH_TS_KIDS] else prefs[LAST_EPG_REFRESH_TS]
        }
    }

    suspend fun getLastEpgRefreshOnce(isKidsProfile: Boolean = false): Long? {
        return context.liveTvDataStore.data.map { prefs ->
            if (isKidsProfile) prefs[LAST_EPG_REFRESH_TS_KIDS] else prefs[LAST_EPG_REFRESH_TS]
        }.first()
    }

    // Replaces any earlier value for the profile, with no comparison against what is already
    // stored.
    suspend fun setLastEpgRefreshTimestamp(timestampSeconds: Long, isKidsProfile: Boolean = false) {
        context.liveTvDataStore.edit { prefs ->
            if (isKidsProfile) {
                prefs[LAST_EPG_REFRESH_TS_KIDS] = timestampSeconds
            } else {
                prefs[LAST_EPG_REFRESH_TS] = timestampSeconds
            }
        }
    }

    /**
     * Get the saved channel sort option for the current profile.
     * Returns null if no preference is saved.
     */
    fun getChannelSortOptionFlow(isKidsProfile: Boolean): Flow<String?> {
        return context.liveTvDataStore.data.map { prefs ->
            if (isKidsProfile) prefs[CHANNEL_SORT_OPTION_KIDS] else prefs[CHANNEL_SORT_OPTION]
        }
    }

    /**
     * Save the channel sort option for the current profile.
     */
    suspend fun setChannelSortOption(sortOption: String, isKidsProfile: Boolean = false) {
        // The string is stored as given; turning it back into a sort choice is left to the caller.
        context.liveTvDataStore.edit { prefs ->
            if (isKidsProfile) {
                prefs[CHANNEL_SORT_OPTION_KIDS] = sortOption
            } else {
                prefs[CHANNEL_SORT_OPTION] = sortOption
            }
        }
    }

    /**
     * Get the saved channel sort option once.
     */
    suspend fun getChannelSortOptionOnce(isKidsProfile: Boolean = false): String? {
        // Same snapshot read as the other Once getters, returning null when nothing has been saved
        // for this profile.
        return context.liveTvDataStore.data.map { prefs ->
            if (isKidsProfile) prefs[CHANNEL_SORT_OPTION_KIDS] else prefs[CHANNEL_SORT_OPTION]
        }.first()
    }
}
