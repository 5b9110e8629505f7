package com.talrabex.tv

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.provider.Settings
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.UUID

/**
 * Ethernet MAC adresi öncelikli cihaz ID yöneticisi.
 * Öncelik sırası: Ethernet MAC Adresi → Android Secure ID Fallback.
 *
 * Ethernet MAC adresini doğrudan `/sys/class/net/<iface>/address` dosyasından okur.
 */
object DeviceIdManager {

    private const val PREFS_NAME = "app_device_prefs"
    private const val KEY_INSTALL_ID = "install_id"

    /**
     * Stays null until initialize() runs; getInstallId() throws while it is null.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Uses the application context so a short-lived context passed here is not retained by this
     * object.
     */
    fun initialize(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE,
        )
    }

    /**
     * Generates a random UUID once and persists it; later calls return the stored value until app
     * data is cleared.
     */
    fun getInstallId(): String {
        val p = prefs ?: throw IllegalStateException(
            "DeviceIdManager not initialized. Call initialize() first.",
        )

        val existing = p.getString(KEY_INSTALL_ID, null)
        if (existing != null) return existing

        val newId = UUID.randomUUID().toString()
        // apply() writes asynchronously; the new ID is returned at once and later calls read it
        // back from the in-memory prefs.
        p.edit().putString(KEY_INSTALL_ID, newId).apply()
        return newId
    }

    /**
     * Ethernet MAC adresini doğrudan işletim sistemi düzeyinden okur;
     * bulunamazsa wlan0 adresine bakar.
     *
     * @return XX:XX:XX:XX:XX:XX formatında MAC adresi veya bulunamazsa null.
     */
    fun getEthernetMacAddress(): String? {
        // Ethernet interfaces checked in order: eth0, eth1, en0, enp1s0, lan0
        val commonEthernetInterfaces = listOf("eth0", "eth1", "en0", "enp1s0", "lan0")
        
        // The first interface with a readable, well-formed address wins, so the list order decides
        // which MAC is reported.
        for (iface in commonEthernetInterfaces) {
            val path = "/sys/class/net/$iface/address"
            val mac = readMacFromFile(path)
            if (mac != null && isValidMacAddress(mac)) {
                // Uppercased so the same hardware yields one string whatever case the kernel file
                // uses.
                return mac.uppercase()
            }
        }
        
        // Fall back to wlan0, skipping the 02:00:00 placeholder MAC
        val wlan0Path = "/sys/class/net/wlan0/address"
        val wlanMac = readMacFromFile(wlan0Path)
        // wlan0 is tried only after every Ethernet name fails, and any address starting 02:00:00
        // is rejected as a placeholder rather than a real MAC.
        if (wlanMac != null && isValidMacAddress(wlanMac) && !wlanMac.startsWith("02:00:00")) {
            return wlanMac.uppercase()
        }

        return null
    }

    /**
     * Birincil cihaz kimliğini belirler.
     * Öncelikle Ethernet (Kablolu) MAC adresine bakar. 
     * Bulamazsa Android Secure ID'ye döner; o da yoksa "UNKNOWN-ID" döner.
     */
    fun getPreferredDeviceId(context: Context): String {
        // Any exception while reading MAC files becomes null, falling through to the Android ID
        // instead of failing the caller.
        val ethMac = runCatching { getEthernetMacAddress() }.getOrNull()
        if (!ethMac.isNullOrBlank()) return ethMac

        // A null, failing or blank Android ID all end as "UNKNOWN-ID", so this never returns an
        // empty string.
        return runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull().orEmpty().ifBlank { "UNKNOWN-ID" }
    }

    private fun readMacFromFile(path: String): String? {
        return try {
            val file = File(path)
            // A missing or unreadable interface returns null without opening the file.
            if (!file.exists() || !file.canRead()) return null
            BufferedReader(FileReader(file)).use { reader ->
                val line = reader.readLine()
                // Only the first line is used; trimming drops the trailing newline so the
                // 17-character check can pass.
                line?.trim()
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun isValidMacAddress(mac: String): Boolean {
        // Validation for standard Ethernet MAC address format:
        // Exactly 17 characters: "XX:XX:XX:XX:XX:XX"
        if (mac.length != 17) return false

        // Check that it's six octets separated by colons
        val parts = mac.split(":")
        if (parts.size != 6) return false

        for (part in parts) {
            if (part.length != 2) return false
            // Ensure all characters are hex digits
            if (!part.all { it in '0'..'9' || it in 'A'..'F' || it in 'a'..'f' }) return false
        }
        return true
    }

    // ── Cihaz Tipi Kontrolü ──────────────────

    enum class DeviceType {
        /** Leanback ve television özelliklerine sahip Android TV */
        ANDROID_TV,

        /** Leanback özelliği olan ancak television özelliği olmayan TV Boxlar */
        ANDROID_TV_BOX,

        /** Telefon, tablet veya standart dokunmatik ekranlı aygıt */
        ANDROID_MOBILE,

        UNKNOWN,
    }

    /**
     * Cihazın türünü sistem feature bayrakları, UI modu ve dokunmatik ekran
     * varlığına göre belirler.
     */
    fun getDeviceType(context: Context): DeviceType {
        val pm = context.packageManager
        val config = context.resources.configuration

        // Exact standard Android OS feature flags
        val hasLeanback = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        val hasTelevision = pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION)

        // Order matters: the feature flags decide first, and UI mode is consulted only when
        // leanback is absent.
        return when {
            // Has both FEATURE_LEANBACK AND FEATURE_TELEVISION
            hasLeanback && hasTelevision -> {
                DeviceType.ANDROID_TV
            }

            // Has FEATURE_LEANBACK but NO FEATURE_TELEVISION
            hasLeanback && !hasTelevision -> {
                DeviceType.ANDROID_TV_BOX
            }

            // SECONDARY CHECK FOR ANDROID TV:
            // Check UI Mode for TV set type
            (config.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION -> {
                // Television UI mode without a touch screen counts as a TV
                if (!hasTouchScreen(context)) {
                    DeviceType.ANDROID_TV
                } else {
                    DeviceType.ANDROID_MOBILE
                }
            }

            // Fallback is Mobile
            else -> {
                DeviceType.ANDROID_MOBILE
            }
        }
    }

    fun isRealAndroidTv(context: Context): Boolean =
        getDeviceType(context) == DeviceType.ANDROID_TV

    fun isIptvBoxOrOdM(context: Context): Boolean =
        getDeviceType(context) == DeviceType.ANDROID_TV_BOX

    private fun hasTouchScreen(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
}
