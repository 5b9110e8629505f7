package com.talrabex.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Delegate yields one shared DataStore per process, backed by file "kids_prefs".
 */
internal val Context.kidsDataStore: DataStore<Preferences> by preferencesDataStore(name = "kids_prefs")
