/*
 * Keeps the selected profile and the Me profile PIN in one Preferences DataStore. Each value can
 * be read as a live flow or once through a suspend call. Both PIN reads use the same default when
 * no PIN has been stored.
 */
package com.talrabex.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one DataStore per process for this file name, so every ProfilePrefs instance
 * reads and writes the same data.
 */
private val Context.profileDataStore: DataStore<Preferences> by preferencesDataStore(name = "profile_prefs")

/**
 * Persists which profile is selected on this device and the PIN that
 * protects the "Me" profile.
 */
class ProfilePrefs(private val context: Context) {

    private val SELECTED_PROFILE = stringPreferencesKey("selected_profile")
    private val ME_PROFILE_PIN = stringPreferencesKey("me_profile_pin")

    // Emits null until a profile is set, and emits null again after clearSelectedProfile.
    val selectedProfileFlow: Flow<String?> = context.profileDataStore.data
        .map { prefs -> prefs[SELECTED_PROFILE] }

    val mePinFlow: Flow<String> = context.profileDataStore.data
        .map { prefs -> prefs[ME_PROFILE_PIN] ?: "1234" } // default PIN 1234

    suspend fun setSelectedProfile(profile: String) {
        context.profileDataStore.edit { it[SELECTED_PROFILE] = profile }
    }

    suspend fun clearSelectedProfile() {
        context.profileDataStore.edit { it.remove(SELECTED_PROFILE) }
    }

    suspend fun setMePin(pin: String) {
        context.profileDataStore.edit { it[ME_PROFILE_PIN] = pin }
    }

    // One-shot reads
    suspend fun getSelectedProfileOnce(): String? =
        context.profileDataStore.data.map { it[SELECTED_PROFILE] }.first()

    // Returns only the current value, which is the default when no PIN has been saved; verifyPin
    // compares against this result.
    suspend fun getMePinOnce(): String =
        context.profileDataStore.data.map { it[ME_PROFILE_PIN] ?: "1234" }.first()

    /** True when [pin] is the Me profile's PIN. */
    suspend fun verifyPin(pin: String): Boolean = pin == getMePinOnce()

    // Works the same as setMePin, so both functions write the one PIN key.
    suspend fun setPin(pin: String) = setMePin(pin)
}
