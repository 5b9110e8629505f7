/*
 * Records that a profile hid one category of a given content type; hiddenAt defaults to epoch
 * milliseconds at construction.
 */
package com.talrabex.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "hidden_categories")
data class HiddenCategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val profileName: String,
    val contentType: ContentType,
    val categoryServerId: String,
    val categoryName: String,
    val hiddenAt: Long = System.currentTimeMillis()
)
