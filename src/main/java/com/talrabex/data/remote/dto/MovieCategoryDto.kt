/*
 * Gson maps a movie category, with any nested sub-categories, from server JSON.
 */
package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * subCats stays null when sub_cats is absent.
 */
data class MovieCategoryDto(
    @SerializedName("cat_id") val catId: String?,
    @SerializedName("cat_name") val catName: String?,
    @SerializedName("cat_icon") val catIcon: String?,
    @SerializedName("cat_view_order") val catOrder: Int?,
    @SerializedName("sub_cats") val subCats: List<MovieSubCategoryDto>?
)
