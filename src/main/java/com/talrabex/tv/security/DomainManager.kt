package com.talrabex.tv.security

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ============================================================================
 * DOMAIN MANAGER
 * Manages domain selection, testing, and fallback mechanisms
 * ============================================================================
 */
class DomainManager(private val activationPrefs: ActivationPrefs) {

    companion object {
        private const val TAG = "DomainManager"
        private const val TIMEOUT_MS = 5000
    }

    /**
     * Get the current active domain (with fallback logic)
     * 
     * @return Current working domain or first backup domain
     */
    fun getCurrentDomain(): String? {
        val last = activationPrefs.getLastWorkingDomain()
        // A blank stored domain counts as absent. Without any domain the result is null, and
        // callers then leave URLs unchanged.
        if (!last.isNullOrBlank()) return last
        return activationPrefs.getBackupDomains()?.firstOrNull()
    }

    /**
     * Get all available domains (backup list)
     */
    fun getAllDomains(): List<String> {
        val backups = activationPrefs.getBackupDomains() ?: emptyList()
        val last = activationPrefs.getLastWorkingDomain()

        // The last working domain is promoted only when it is also in the backup list. Backups [a,
        // b, c] with last b give [b, a, c]; a last of z is dropped.
        if (!last.isNullOrBlank() && backups.contains(last)) {
            // Move last working to front
            return listOf(last) + backups.filter { it != last }
        }

        return backups
    }

    /**
     * Test if a domain is responding
     * 
     * @param domain The domain to test (without protocol)
     * @return true if domain responds successfully, false otherwise
     */
    suspend fun testDomain(domain: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val url = URL("https://$domain")
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                // HEAD fetches only the status and headers, so no body is downloaded.
                requestMethod = "HEAD"  // Only check if server responds
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                // With redirects followed, responseCode is the final hop's status.
                instanceFollowRedirects = true
            }

            val responseCode = connection.responseCode
            connection.disconnect()

            // Consider 2xx and 3xx as successful (resource exists or redirect)
            responseCode in 200..399
        } catch (e: Exception) {
            // Any failure, such as DNS, TLS, a timeout or a malformed domain, counts as not
            // responding.
            false
        }
    }

    /**
     * Find the first working domain from backup list
     * 
     * @return First working domain or null if all fail
     */
    suspend fun findWorkingDomain(): String? {
        val candidates = getAllDomains()
        if (candidates.isEmpty()) return null

        // Domains are tried one at a time, and each dead one can cost about two 5 s timeouts.
        for (domain in candidates) {
            if (testDomain(domain)) {
                // Storing the winner makes getCurrentDomain return it next time without a network
                // test.
                activationPrefs.setLastWorkingDomain(domain)
                return domain
            }
        }

        return null
    }

    /**
     * Replace domain in stream URL
     * Takes a stream URL and replaces its domain with a working one
     * 
     * @param streamUrl Original stream URL
     * @return Stream URL with working domain
     */
    suspend fun replaceStreamDomain(streamUrl: String): String {
        if (streamUrl.isBlank()) return streamUrl

        val currentDomain = getCurrentDomain()
        // A stored domain is used untested; network probing happens only when getCurrentDomain
        // yields nothing.
        val workingDomain = if (!currentDomain.isNullOrBlank()) {
            currentDomain
        } else {
            findWorkingDomain()
        }

        if (workingDomain.isNullOrBlank()) return streamUrl

        // Simple domain replacement
        // Pattern: https?://([^/]+)(.*)
        // Group 1: domain, Group 2: path/query
        val domainPattern = Regex("https?://([^/]+)(.*)")
        val match = domainPattern.find(streamUrl)

        return if (match != null) {
            val (oldDomain, path) = match.destructured
            "https://$workingDomain$path"
        } else {
            streamUrl
        }
    }

    /**
     * Mark current domain as working (to remember for future use)
     * 
     * @param domain Domain to mark as working
     */
    fun markDomainAsWorking(domain: String) {
        activationPrefs.setLastWorkingDomain(domain)
    }

    /**
     * Synchronously replace domain in stream URL (uses cached working domain)
     * 
     * @param streamUrl Original stream URL
     * @return Stream URL with working domain
     */
    fun replaceStreamDomainSync(streamUrl: String): String {
        if (streamUrl.isBlank()) return streamUrl

        // This never probes, so an empty cache returns the URL unchanged.
        val workingDomain = getCurrentDomain() ?: return streamUrl
        if (workingDomain.isBlank()) return streamUrl

        val domainPattern = Regex("https?://([^/]+)(.*)")
        val match = domainPattern.find(streamUrl)
        return if (match != null) {
            val (_, path) = match.destructured
            "https://$workingDomain$path"
        } else {
            streamUrl
        }
    }

    /**
     * Extract domain from a URL
     */
    fun extractDomain(url: String): String? {
        val domainPattern = Regex("https?://([^/]+)")
        val match = domainPattern.find(url)
        // A port stays in the result ("h:8080"). Null is returned when there is no http(s) prefix.
        return match?.groupValues?.get(1)
    }
}
