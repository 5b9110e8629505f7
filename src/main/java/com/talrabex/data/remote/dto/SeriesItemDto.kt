/*
 * Holds one series entry parsed from JSON by Gson, with each field filled from the key named in
 * its SerializedName annotation.
 */
package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key the server leaves out ends up null; releaseDate is typed Any?
 * so it keeps whatever JSON value type arrives.
 */
data class SeriesItemDto(
    @SerializedName("id")
    val id: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("icon")
    val icon: String?,

    @SerializedName("catid")
    val catId: String?,

    @SerializedName("icon_big")
    val iconBig: String?,

    @SerializedName("genre")
    val genre: String?,

    @SerializedName("plot")
    val plot: String?,

    @SerializedName("cast")
    val cast: String?,

    @SerializedName("rating")
    val rating: String?,

    @SerializedName("director")
    val director: String?,

    @SerializedName("releaseDate")
    val releaseDate: Any?
)
