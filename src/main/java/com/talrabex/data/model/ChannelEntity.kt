package com.talrabex.data.model

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

// ── Channel ───────────────────────────────────────────────────────────────────

@Entity(
    tableName = "channels",
    foreignKeys = [ForeignKey(
        entity        = CategoryEntity::class,
        parentColumns = ["id"], childColumns = ["category_id"],
        onDelete      = ForeignKey.CASCADE
    )],
    indices = [Index("category_id"), Index("channel_order")]
)
/**
 * category_id holds the local CategoryEntity.id, not the server id, which is kept in
 * category_server_id. Deleting a category row deletes its channels through the cascade.
 */
data class ChannelEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val category_id:         Int,
    val category_server_id:  String,
    val channel_id:          String,
    val channel_order:       Int,
    val channel_name:        String,
    val channel_icon:        String?,
    val channel_url:         String
)
