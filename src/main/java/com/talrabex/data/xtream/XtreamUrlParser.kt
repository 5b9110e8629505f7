/*
 * Extracts the server base URL, username, password, stream id and path type from an Xtream-style
 * stream URL. It also builds the player_api short-EPG query URL from those credentials. parse
 * tries the raw text first and, only if that fails, a Base64-decoded form; both go through
 * parseInternal.
 */
package com.talrabex.data.xtream

import android.net.Uri
import android.util.Base64
import java.util.Locale

/**
 * Segments are lowercased before lookup, so 'LIVE' also matches.
 */
private val SUPPORTED_PATH_TYPES = setOf("live", "movie", "series", "timeshift")

object XtreamUrlParser {

    fun parse(streamUrl: String): XtreamCredentials? {
        if (streamUrl.isBlank()) {
            return null
        }

        val trimmed = streamUrl.trim()
        val fromRaw = parseInternal(trimmed)
        if (fromRaw != null) {
            return fromRaw
        }

        val decoded = decodeIfBase64(trimmed) ?: return null
        // Any exception from parsing the decoded text becomes null.
        return runCatching { parseInternal(decoded) }.getOrNull()
    }

    private fun parseInternal(streamUrl: String): XtreamCredentials? {
        val uri = Uri.parse(streamUrl) ?: return null
        val scheme = uri.scheme ?: return null
        val authority = uri.authority ?: return null
        val segments = uri.pathSegments ?: return null

        if (segments.size < 3) {
            return null
        }

        // The last match wins, so a base path that itself contains 'live' does not shift the
        // credentials.
        val typeIndex = segments.indexOfLast { segment ->
            segment.lowercase(Locale.ROOT) in SUPPORTED_PATH_TYPES
        }

        // Without a known path type, credentials are taken from the last three segments
        val baseEnd = when {
            // For /live/u/p/123.ts, typeIndex is 0, so the result has username u, password p,
            // stream file 123.ts and an empty base path.
            typeIndex != -1 -> typeIndex
            // With exactly three segments, baseEnd -1 makes the credential indices 0, 1 and 2.
            segments.size == 3 -> -1
            // For /a/b/u/p/1.ts, size 5 gives baseEnd 1, so 'b' becomes pathType and 'a' the base
            // path.
            segments.size >= 4 -> segments.size - 4
            else -> return null
        }

        val username = segments.getOrNull(baseEnd + 1)?.takeIf { it.isNotBlank() } ?: return null
        val password = segments.getOrNull(baseEnd + 2)?.takeIf { it.isNotBlank() } ?: return null
        val streamFile = segments.getOrNull(baseEnd + 3) ?: return null
        // '123.ts' yields '123', a name without a dot is kept whole, and a blank result leaves
        // streamId null.
        val streamId = streamFile.substringBefore('.').takeIf { it.isNotBlank() }

        val basePathSegments = if (baseEnd >= 0) {
            segments.take(baseEnd)
        } else {
            emptyList()
        }

        // The base keeps the scheme, authority and port, drops the query and fragment, and gets a
        // trailing slash to match XtreamApi.create.
        val baseUrl = Uri.Builder()
            .scheme(scheme)
            .encodedAuthority(authority)
            .apply {
                basePathSegments.forEach { appendPath(it) }
            }
            .build()
            .toString()
            .let { built ->
                if (built.endsWith('/')) built else "$built/"
            }

        return XtreamCredentials(
            baseUrl = baseUrl,
            username = username,
            password = password,
            streamId = streamId,
            pathType = segments.getOrNull(baseEnd)
        )
    }

    fun buildShortEpgUrl(credentials: XtreamCredentials, limit: Int): String {
        return buildShortEpgUrl(credentials, credentials.streamId, limit)
    }

    fun buildShortEpgUrl(credentials: XtreamCredentials, streamId: String?, limit: Int): String {
        // A limit of zero or less throws IllegalArgumentException.
        require(limit > 0) { "limit must be greater than 0" }
        // An explicit streamId takes priority over the one in credentials; if both are null, the
        // call throws.
        val resolvedStreamId = streamId
            ?: credentials.streamId
            ?: throw IllegalArgumentException("Stream id is required to build short EPG URL")

        val basePath = credentials.baseUrl.trimEnd('/')
        val builder = Uri.parse("$basePath/player_api.php").buildUpon()
            .appendQueryParameter("username", credentials.username)
            .appendQueryParameter("password", credentials.password)
            .appendQueryParameter("action", "get_short_epg")
            .appendQueryParameter("stream_id", resolvedStreamId)
            .appendQueryParameter("limit", limit.toString())

        return builder.build().toString()
    }

    private fun decodeIfBase64(candidate: String): String? {
        // Removing whitespace lets line-wrapped Base64 pass the regex.
        val sanitized = candidate.replace("\\s".toRegex(), "")
        if (sanitized.isEmpty()) return null
        // URL-safe characters '-' and '_' fail this check, which returns null.
        val base64Regex = "^[A-Za-z0-9+/=]+$".toRegex()
        if (!base64Regex.matches(sanitized)) return null
        // Android's Base64.decode throws IllegalArgumentException on bad input, which is returned
        // as null.
        return try {
            val decoded = Base64.decode(sanitized, Base64.DEFAULT)
            val decodedString = decoded.toString(Charsets.UTF_8).trim()
            // Plain words that happen to match the alphabet decode to junk and are rejected here.
            if (decodedString.startsWith("http", ignoreCase = true)) decodedString else null
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
