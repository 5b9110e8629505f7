/*
 * Plain data holder that pairs an id and a name with a numeric type code.
 */
package com.talrabex.tv.ui.settings

data class ContentType(
    val id: Int,
    val name: String,
    val typeCode: Int
)
