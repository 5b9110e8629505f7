/*
 * Describes one series subcategory as Gson reads it, mapping snake_case keys such as
 * sub_view_order onto camelCase fields.
 */
package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SeriesSubCategoryDto(
    @SerializedName("sub_id")
    val subId: String?,

    @SerializedName("sub_name")
    val subName: String?,

    @SerializedName("sub_icon")
    val subIcon: String?,

    @SerializedName("sub_view_order")
    val subOrder: Int?
)
