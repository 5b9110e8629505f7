/*
 * Stores update-check bookkeeping in the private SharedPreferences file update_prefs: a last check
 * time, a version string and a version code, each read and written through a property. Setters use
 * apply(), so a write is visible in memory at once and reaches disk asynchronously.
 */
package com.talrabex.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Manages keeping track of application updates.
 */
class UpdatePrefs(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE)

    var lastUpdateCheckTime: Long
        get() = prefs.getLong(KEY_LAST_CHECK_TIME, 0L)
        set(value) = prefs.edit().putLong(KEY_LAST_CHECK_TIME, value).apply()

    /**
     * Assigning null makes putString remove the key, the same as clearIgnoredVersion.
     */
    var ignoredVersion: String?
        get() = prefs.getString(KEY_IGNORED_VERSION, null)
        set(value) = prefs.edit().putString(KEY_IGNORED_VERSION, value).apply()

    /**
     * Returns -1 when nothing was stored.
     */
    var downloadingVersionCode: Int
        get() = prefs.getInt(KEY_DOWNLOADING_VERSION, -1)
        set(value) = prefs.edit().putInt(KEY_DOWNLOADING_VERSION, value).apply()

    fun clearIgnoredVersion() {
        prefs.edit().remove(KEY_IGNORED_VERSION).apply()
    }

    companion object {
        private const val KEY_LAST_CHECK_TIME = "last_update_check_time"
        private const val KEY_IGNORED_VERSION = "ignored_version"
        private const val KEY_DOWNLOADING_VERSION = "downloading_version"
    }
}
