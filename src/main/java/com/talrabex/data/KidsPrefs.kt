/*
 * Keeps kids-mode settings in a preferences DataStore: an on/off flag, a locked flag and three
 * sets of allowed category ids for live TV, movies and series. Each set is stored as one
 * comma-joined string and parsed back by splitting on commas and dropping blank pieces. The flows
 * emit the current value and again after every edit, while the Once methods read a single
 * snapshot.
 */
package com.talrabex.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Top-level delegate so the process holds one DataStore for the kids_prefs file; a second
 * DataStore on the same file would fail at runtime.
 */
internal val Context.kidsDataStore: DataStore<Preferences> by preferencesDataStore(name = "kids_prefs")

class KidsPrefs(private val context: Context) {
    // Stored values are looked up by these key names, so renaming one makes existing saved
    // settings unreadable.
    private val KIDS_MODE_ENABLED = booleanPreferencesKey("kids_mode_enabled")
    private val ALLOWED_LIVETV_CATEGORIES = stringPreferencesKey("allowed_livetv_categories")
    private val ALLOWED_MOVIES_CATEGORIES = stringPreferencesKey("allowed_movies_categories")
    private val ALLOWED_SERIES_CATEGORIES = stringPreferencesKey("allowed_series_categories")
    private val LOCKED = booleanPreferencesKey("kids_locked")

    // Reads false when the flag was never written.
    val kidsModeEnabledFlow: Flow<Boolean> = context.kidsDataStore.data.map { prefs ->
        prefs[KIDS_MODE_ENABLED] ?: false
    }

    // Stored "3,9" becomes {"3","9"}; a missing key or an empty string gives an empty set.
    val allowedLiveTvCategoriesFlow: Flow<Set<String>> = context.kidsDataStore.data.map { prefs ->
        prefs[ALLOWED_LIVETV_CATEGORIES]?.split(",")?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
    }

    val allowedMoviesCategoriesFlow: Flow<Set<String>> = context.kidsDataStore.data.map { prefs ->
        prefs[ALLOWED_MOVIES_CATEGORIES]?.split(",")?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
    }

    val allowedSeriesCategoriesFlow: Flow<Set<String>> = context.kidsDataStore.data.map { prefs ->
        prefs[ALLOWED_SERIES_CATEGORIES]?.split(",")?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
    }

    suspend fun setKidsModeEnabled(enabled: Boolean) {
        // edit suspends until the change is persisted, and then the flows emit the new value.
        context.kidsDataStore.edit { prefs ->
            prefs[KIDS_MODE_ENABLED] = enabled
        }
    }

    /** Marks the kids profile as locked; Settings sets it when kids mode is turned on. */
    suspend fun setLocked(locked: Boolean) {
        context.kidsDataStore.edit { prefs ->
            prefs[LOCKED] = locked
        }
    }

    // Ids must not contain commas, because on reading an id "a,b" would come back as two ids; an
    // empty set stores "" and reads back as empty.
    suspend fun setAllowedLiveTvCategories(categoryIds: Set<String>) {
        context.kidsDataStore.edit { prefs ->
            prefs[ALLOWED_LIVETV_CATEGORIES] = categoryIds.joinToString(",")
        }
    }

    suspend fun setAllowedMoviesCategories(categoryIds: Set<String>) {
        context.kidsDataStore.edit { prefs ->
            prefs[ALLOWED_MOVIES_CATEGORIES] = categoryIds.joinToString(",")
        }
    }

    suspend fun setAllowedSeriesCategories(categoryIds: Set<String>) {
        context.kidsDataStore.edit { prefs ->
            prefs[ALLOWED_SERIES_CATEGORIES] = categoryIds.joinToString(",")
        }
    }

    // first() takes the current snapshot and stops collecting, so this does not keep observing
    // changes.
    suspend fun getKidsModeEnabledOnce(): Boolean {
        return context.kidsDataStore.data.map { prefs ->
            prefs[KIDS_MODE_ENABLED] ?: false
        }.first()
    }

    // Parsing must match the comma separator used by the setter above.
    suspend fun getAllowedLiveTvCategoriesOnce(): Set<String> {
        return context.kidsDataStore.data.map { prefs ->
            prefs[ALLOWED_LIVETV_CATEGORIES]?.split(",")?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
        }.first()
    }

    suspend fun getAllowedMoviesCategoriesOnce(): Set<String> {
        return context.kidsDataStore.data.map { prefs ->
            prefs[ALLOWED_MOVIES_CATEGORIES]?.split(",")?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
        }.first()
    }

    suspend fun getAllowedSeriesCategoriesOnce(): Set<String> {
        return context.kidsDataStore.data.map { prefs ->
            prefs[ALLOWED_SERIES_CATEGORIES]?.split(",")?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
        }.first()
    }
}
