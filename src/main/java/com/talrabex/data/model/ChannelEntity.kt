/*
 * Stores live TV channels in Room, each tied to a category row by that row's localId; deleting a
 * category deletes its channels through the cascade.
 */
package com.talrabex.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

// ── Channel ───────────────────────────────────────────────────────────────────

@Entity(
    tableName = "channels",
    foreignKeys = [ForeignKey(
        entity        = CategoryEntity::class,
        parentColumns = ["localId"], childColumns = ["categoryId"],
        onDelete      = ForeignKey.CASCADE
    )],
    indices = [Index("categoryId"), Index("num"), Index(value = ["channelId"], unique = true)]
)
/**
 * category_id holds the category's generated localId, while category_server_id keeps the server's
 * id as text; channelId is unique, so one server channel maps to at most one row.
 */
data class ChannelEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "localId") val id: Int = 0,
    @ColumnInfo(name = "categoryId") val category_id:         Int,
    val category_server_id:  String,
    @ColumnInfo(name = "channelId") val channel_id:          String,
    @ColumnInfo(name = "num") val channel_order:       Int,
    @ColumnInfo(name = "name") val channel_name:        String,
    val channel_icon:        String?,
    val channel_url:         String
)
