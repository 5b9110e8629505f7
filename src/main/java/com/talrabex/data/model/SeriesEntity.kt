/*
 * Room table of series, each row holding its category links, ordering and optional display
 * metadata.
 */
package com.talrabex.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "series")
data class SeriesEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "localId") val id: Int = 0,
    @ColumnInfo(name = "categoryId") val category_id: Int,
    val category_server_id: String,
    @ColumnInfo(name = "serverId") val series_id: String,
    val series_order: Int,
    @ColumnInfo(name = "name") val series_name: String,
    val series_icon: String?,
    val series_image: String?,
    val genre: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val duration: String?,
    val rating: String?
)
