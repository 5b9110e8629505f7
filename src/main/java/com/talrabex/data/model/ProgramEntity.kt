package com.talrabex.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlin.ranges.coerceAtLeast

/**
 * Deleting a channel also deletes its programmes, matched on channelServerId against the channel's
 * channelId. A channel has one programme per start time, so a programme fetched again replaces
 * its row.
 */
@Entity(
    tableName = "programs",
    foreignKeys = [ForeignKey(
        entity = ChannelEntity::class,
        parentColumns = ["channelId"],
        childColumns = ["channelServerId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("channelServerId"), Index(value = ["channelServerId", "start"], unique = true)]
)
data class ProgramEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo(name = "channelServerId") val channel_id: String,
    val title: String,
    val description: String? = null,
    @ColumnInfo(name = "start") val start_time: Long,      // Unix timestamp seconds
    @ColumnInfo(name = "end") val end_time: Long,        // Unix timestamp seconds
    val category: String? = null,
    val rating: String? = null,
    val image_url: String? = null,
    val language: String? = null,
    val is_live: Boolean = false,
    @ColumnInfo(name = "catchUp") val has_archive: Boolean = false,   // Supports Catch-up TV
    val archive_duration_minutes: Int? = null
) {
    /**
     * Clamped so that reversed or bad timestamps give 0 rather than a negative duration.
     */
    val durationSeconds: Long get() = (end_time - start_time).coerceAtLeast(0)
    
    fun isOnAir(atTimeSeconds: Long = System.currentTimeMillis() / 1000): Boolean {
        // The range is half-open, so at exactly end_time the programme is no longer on air.
        return atTimeSeconds in start_time until end_time
    }
    
    fun isCatchUpAvailable(nowSeconds: Long = System.currentTimeMillis() / 1000): Boolean {
        // Catch-up is only offered after the programme has ended and within the archive window; a
        // null window counts as zero minutes, so nothing qualifies.
        return has_archive && nowSeconds > end_time && (nowSeconds - end_time) < (archive_duration_minutes ?: 0) * 60
    }
}
