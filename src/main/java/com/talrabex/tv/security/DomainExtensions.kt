package com.talrabex.tv.security

/**
 * Extension functions for domain handling and string processing
 */

/**
 * Replace a stream URL domain with the current working domain
 */
fun String.replaceWithWorkingDomain(domainManager: DomainManager): String {
    return domainManager.replaceStreamDomainSync(this)
}

/**
 * Replace a stream URL domain with the current working domain (async version)
 */
suspend fun String.replaceWithWorkingDomainAsync(domainManager: DomainManager): String {
    return domainManager.replaceStreamDomain(this)
}

/**
 * Extract domain from URL string
 */
fun String.extractDomain(): String? {
    val urlPattern = Regex("https?://([^/]+)")
    // Null when the string holds no http or https scheme.
    return urlPattern.find(this)?.groupValues?.get(1)
}
