package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Series Category Data Transfer Object
 */
data class SeriesCategoryDto(
    @SerializedName("cat_id") val catId: String?,
    @SerializedName("cat_name") val catName: String?,
    @SerializedName("cat_icon") val catIcon: String?,
    @SerializedName("cat_view_order") val catOrder: Int?,
    @SerializedName("sub_cats") val subCats: List<SeriesSubCategoryDto>?
)
