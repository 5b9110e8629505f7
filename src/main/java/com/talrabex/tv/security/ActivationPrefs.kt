/*
 * Keeps activation results in a private shared-preferences file and reads them back one at a time
 * or as a single ActivationInfo. saveActivated and saveFailure each write a response in one edit,
 * and clear wipes every key. Reads and writes use the same string keys, so a key renamed in only
 * one place silently loses data. All writes use apply, so they reach disk asynchronously.
 */
package com.talrabex.tv.security

import android.content.Context
import android.content.SharedPreferences
import com.talrabex.tv.net.model.ActiveResponse

class ActivationPrefs(ctx: Context) {
    private val sp: SharedPreferences =
        ctx.getSharedPreferences("luna_activation", Context.MODE_PRIVATE)

    fun isActivated(): Boolean = sp.getBoolean("activated", false)
    fun savedCode(): String? = sp.getString("code", null)
    fun savedStbId(): String? = sp.getString("stb_id", null)

    fun lastStatusCode(): Int = sp.getInt("status_code", 0)
    fun lastStatusMessage(): String? = sp.getString("status_message", null)

    // Get all activation info
    fun getInfo(): ActivationInfo {
        return ActivationInfo(
            activated = isActivated(),
            statusCode = lastStatusCode(),
            statusMessage = lastStatusMessage(),
            osd = sp.getString("osd", null),
            expire = sp.getString("expire", null),
            userAgent = sp.getString("user_agent", null),
            codeId = sp.getString("code_id", null),
            stbId = sp.getString("stb_id", null),
            code = sp.getString("code", null),
            backupDomains = getBackupDomains(),
            lastWorkingDomain = getLastWorkingDomain()
        )
    }

    // Domain management
    fun getBackupDomains(): List<String>? {
        val backupDomainsStr = sp.getString("backup_domains", null)
        // The domains are stored as one comma-joined string, so " a.com, ,b.com" yields [a.com,
        // b.com]; the empty string that saveActivated writes for no domains gives an empty list,
        // and null appears only if the key was never written.
        return backupDomainsStr?.split(",")?.map { it.trim() }?.filter { it.isNotBlank() }
    }

    fun getLastWorkingDomain(): String? {
        return sp.getString("last_working_domain", null)
    }

    fun setLastWorkingDomain(domain: String) {
        sp.edit().putString("last_working_domain", domain).apply()
    }

    /**
     * Null response fields are stored as empty strings, so getInfo returns "" rather than null for
     * them after a success.
     */
    fun saveActivated(resp: ActiveResponse, stbId: String, code: String) {
        sp.edit()
            .putBoolean("activated", true)
            .putInt("status_code", resp.statusCode)
            .putString("status_message", resp.statusMessage ?: "Activated")
            .putString("code_id", resp.codeId ?: "")
            .putString("expire", resp.expire ?: "")
            .putString("user_agent", resp.userAgent ?: "")
            .putString("osd", resp.osdMessage ?: "")
            .putString("stb_id", stbId)
            .putString("code", code)
            .putString("backup_domains", resp.backupDomains?.joinToString(",") ?: "")
            .apply()
    }

    fun saveFailure(resp: ActiveResponse, stbId: String?, code: String?) {
        sp.edit().apply {
            putBoolean("activated", false)
            putInt("status_code", resp.statusCode)
            // A blank message becomes "Activation failed (403)" for status 403, while a null
            // message is passed as null, which removes the key.
            putString("status_message", resp.statusMessage?.ifBlank { "Activation failed (${resp.statusCode})" })
            putString("code_id", resp.codeId ?: "")
            putString("expire", resp.expire ?: "")
            putString("user_agent", resp.userAgent ?: "")
            putString("osd", resp.osdMessage ?: "")
            // A null or blank id keeps the previously saved stb_id or code.
            if (!stbId.isNullOrBlank()) putString("stb_id", stbId)
            if (!code.isNullOrBlank()) putString("code", code)
        }.apply()
    }

    fun clear() { sp.edit().clear().apply() }
}
