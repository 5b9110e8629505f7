package com.talrabex.data.model

/**
 * addedAt defaults to the wall-clock time when the object is built.
 */
data class FavoriteEntity(
    val id: Int = 0,
    val favoriteType: String,
    val itemServerId: String,
    val itemName: String,
    val itemIcon: String?,
    val addedAt: Long = System.currentTimeMillis()
)
