package com.talrabex.tv.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val TAG = "LiveTvPrefs"

/** Process-wide preferences store for live TV data. */
internal val Context.liveTvDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "live_tv_prefs",
)
