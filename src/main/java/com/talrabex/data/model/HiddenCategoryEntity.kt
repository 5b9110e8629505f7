package com.talrabex.data.model

/**
 * hiddenAt is set when the object is built, not when it is stored.
 */
data class HiddenCategoryEntity(
    val id: Int = 0,
    val profileName: String,
    val contentType: ContentType,
    val categoryServerId: String,
    val categoryName: String,
    val hiddenAt: Long = System.currentTimeMillis()
)
