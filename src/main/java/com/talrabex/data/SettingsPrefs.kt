/*
 * Persists display scale settings and per-screen sort choices in a Preferences DataStore named
 * app_settings. Each setting is exposed as a Flow for continuous observation, plus a suspend
 * setter and a one-shot getter. Writes go through edit, which commits atomically, and every Flow
 * re-emits after a write. Scale values fall back to fixed defaults when unset, while sort options
 * come back as null so callers choose their own default.
 */
package com.talrabex.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Declared at top level so the preferencesDataStore delegate yields one shared DataStore per
 * process for this file name; a second DataStore opened on the same file would conflict.
 */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "app_settings"
)

class SettingsPrefs(private val context: Context) {

    private val UI_SCALE = floatPreferencesKey("ui_scale")
    private val FONT_SCALE = floatPreferencesKey("font_scale")
    private val MOVIES_SORT = stringPreferencesKey("movies_sort")
    private val SERIES_SORT = stringPreferencesKey("series_sort")

    // Defaults to 0.75 when never written; getUiScaleOnce repeats this default, so the two must
    // change together.
    val uiScaleFlow: Flow<Float> = context.settingsDataStore.data.map { it[UI_SCALE] ?: 0.75f }
    
    val fontScaleFlow: Flow<Float> = context.settingsDataStore.data.map { it[FONT_SCALE] ?: 1.0f }

    val moviesSortFlow: Flow<String?> = context.settingsDataStore.data.map { it[MOVIES_SORT] }

    val seriesSortFlow: Flow<String?> = context.settingsDataStore.data.map { it[SERIES_SORT] }

    suspend fun setUiScale(scale: Float) {
        context.settingsDataStore.edit { it[UI_SCALE] = scale }
    }

    suspend fun setFontScale(scale: Float) {
        context.settingsDataStore.edit { it[FONT_SCALE] = scale }
    }

    // first() reads the current snapshot and then stops collecting, e.g. an unset key returns
    // 0.75.
    suspend fun getUiScaleOnce(): Float {
        return context.settingsDataStore.data.map { it[UI_SCALE] ?: 0.75f }.first()
    }

    suspend fun getFontScaleOnce(): Float {
        return context.settingsDataStore.data.map { it[FONT_SCALE] ?: 1.0f }.first()
    }

    suspend fun setMoviesSort(sortOption: String) {
        context.settingsDataStore.edit { it[MOVIES_SORT] = sortOption }
    }

    suspend fun setSeriesSort(sortOption: String) {
        context.settingsDataStore.edit { it[SERIES_SORT] = sortOption }
    }

    suspend fun getMoviesSortOnce(): String? {
        return context.settingsDataStore.data.map { it[MOVIES_SORT] }.first()
    }

    suspend fun getSeriesSortOnce(): String? {
        return context.settingsDataStore.data.map { it[SERIES_SORT] }.first()
    }
}
