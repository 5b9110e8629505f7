/*
 * Defines the Room row for every category kind, with the type column holding 1, 2 or 3 and a
 * generated localId that channel rows reference.
 */
package com.talrabex.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

// ── Category ─────────────────────────────────────────────────────────────────
// category_type: 1=LiveTV  2=Movies/VOD  3=Series

@Entity(
    tableName = "categories",
    indices = [Index("type"), Index("categoryId"), Index("category_order")]
)
/**
 * The categoryId index is not unique, so equal server ids may coexist under different types.
 */
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "localId") val id: Int = 0,
    @ColumnInfo(name = "type") val category_type:  Int,
    @ColumnInfo(name = "categoryId") val category_id:    String,
    @ColumnInfo(name = "categoryName") val category_name:  String,
    val category_order: Int
)
