package com.talrabex.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Delegate creates one DataStore per process for the file name "profile_prefs"; a second delegate
 * with the same name would conflict at runtime.
 */
private val Context.profileDataStore: DataStore<Preferences> by preferencesDataStore(name = "profile_prefs")
