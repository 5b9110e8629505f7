package com.talrabex.data.repo

import android.util.Base64

import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity
import com.talrabex.data.remote.dto.ChannelDto
import com.talrabex.data.remote.dto.ProgramDto
import com.talrabex.data.xtream.XtreamEpgItem

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.text.Charsets

private const val MAPPING_TAG = "LiveTvRepository"

/** Convert ChannelDto to ChannelEntity */
internal fun ChannelDto.toChannelEntity(localCategoryId: Int, serverCategoryId: String): ChannelEntity {
    // A missing stream id becomes the channel id "0", so several such channels can share the same
    // id.
    return ChannelEntity(
        id = 0,
        category_id = localCategoryId,
        category_server_id = serverCategoryId,
        channel_id = (streamId ?: 0).toString(),
        channel_order = streamOrder ?: 0,
        channel_name = streamName ?: "",
        channel_icon = streamIcon,
        channel_url = streamUrl ?: "",
    )
}

/** Convert ProgramDto to ProgramEntity */
internal fun ProgramDto.toProgramEntity(): ProgramEntity? {
    // Returns null if the channel id, title, start or end is missing; the other fields may stay
    // null.
    return ProgramEntity(
        id = 0,
        channel_id = channelId ?: return null,
        title = title ?: return null,
        description = description,
        start_time = startTime ?: return null,
        end_time = endTime ?: return null,
        category = category,
        rating = rating,
        image_url = imageUrl,
        language = language,
        is_live = false,
    )
}

/**
 * Convert XtreamEpgItem to ProgramEntity.
 *
 * The title and description fields are base64 encoded in Xtream API,
 * so we decode them here. Returns null if required fields are missing.
 */
internal fun XtreamEpgItem.toProgramEntity(channelId: String): ProgramEntity? {
    // A missing or blank title drops the whole item. The description is optional.
    val programTitle = title?.takeIf { it.isNotBlank() }?.decodeBase64String() ?: return null
    // A blank description becomes null, not an empty string.
    val programDescription = description?.takeIf { it.isNotBlank() }?.decodeBase64String()

    // Xtream API returns timestamps in seconds (Unix timestamp)
    val start = (if (startTimestamp != null && !startTimestamp.isNullOrBlank()) {
        // A timestamp that fails to parse is not retried with the datetime string; the item is
        // dropped.
        startTimestamp.toLongOrNull()
    } else if (startDateTime != null && !startDateTime.isNullOrBlank()) {
        // Used only when the timestamp field is null or blank.
        parseXtreamDateTime(startDateTime)
    } else {
        // Neither a timestamp nor a datetime drops the item.
        null
    }) ?: return null

    // The end follows the start's rules: the numeric field first, the datetime string only when
    // that field is null or blank.
    val end = (if (stopTimestamp != null && !stopTimestamp.isNullOrBlank()) {
        stopTimestamp.toLongOrNull()
    } else if (endDateTime != null && !endDateTime.isNullOrBlank()) {
        parseXtreamDateTime(endDateTime)
    } else {
        null
    }) ?: return null

    // Determine if this is the current program
    val now = System.currentTimeMillis() / 1000
    // Both bounds are inclusive and both are in seconds, so a program ending exactly now still
    // counts as live.
    val isLive = now in start..end

    // An end before its start is kept but never live, since the range is empty. has_archive is
    // true only when hasArchive is exactly 1.
    return ProgramEntity(
        id = 0,
        channel_id = channelId,
        title = programTitle,
        description = programDescription,
        start_time = start,
        end_time = end,
        category = null,
        rating = null,
        image_url = null,
        language = language?.takeIf { it.isNotBlank() },
        is_live = isLive,
        has_archive = hasArchive == 1,
        archive_duration_minutes = archiveDurationMinutes,
    )
}

/**
 * Parse Xtream API datetime string (e.g., "2024-01-21 14:30:00") to Unix timestamp.
 */
private fun parseXtreamDateTime(dateTimeStr: String): Long? {
    // Any parse error gives null, which drops the item.
    return try {
        // The parser uses the device's default time zone, since none is set. A new formatter is
        // built per call because SimpleDateFormat is not thread-safe.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // SimpleDateFormat is lenient by default and parse ignores text after a matching prefix,
        // so such strings still yield a time.
        val date = formatter.parse(dateTimeStr)
        // Milliseconds are divided by 1000 to give seconds, matching the numeric timestamp fields.
        // For example, 1705847400000 becomes 1705847400.
        date?.let { it.time / 1000 } // Convert to seconds
    } catch (e: Exception) {
        null
    }
}

/**
 * Decode a base64 encoded string (used by Xtream API for title/description).
 */
private fun String.decodeBase64String(): String {
    // Plain text that happens to be valid base64, such as a four-letter title, is decoded rather
    // than kept.
    return try {
        // Text that is not valid base64 is returned unchanged. Input that does decode is always
        // treated as UTF-8.
        Base64.decode(this, Base64.DEFAULT).toString(Charsets.UTF_8)
    } catch (e: Exception) {
        // If decoding fails, return the original string (might not be base64)
        this
    }
}
