/*
 * Gson-mapped record for one movie subcategory, read from JSON keys prefixed sub_; every property
 * is nullable.
 */
package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

data class MovieSubCategoryDto(
    @SerializedName("sub_id") val subId: String?,
    @SerializedName("sub_name") val subName: String?,
    @SerializedName("sub_icon") val subIcon: String?,
    @SerializedName("sub_view_order") val subOrder: Int?
)
