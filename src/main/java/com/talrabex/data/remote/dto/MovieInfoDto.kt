/*
 * Gson maps each element of the movie detail array returned by SyncApi.getMovieDetail into this
 * class.
 */
package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * id is text but categoryId is an integer, duration stays raw text, and rate and rating are
 * separate nullable doubles.
 */
data class MovieInfoDto(
    @SerializedName("id") val id: String?,
    @SerializedName("stream_display_name") val streamDisplayName: String?,
    @SerializedName("category_id") val categoryId: Int?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("stream_url") val streamUrl: String?,
    @SerializedName("movie_image") val movieImage: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName("plot") val plot: String?,
    @SerializedName("cast") val cast: String?,
    @SerializedName("duration") val duration: String?,
    @SerializedName("bitrate") val bitrate: Int?,
    @SerializedName("rate") val rate: Double?,
    @SerializedName("rating") val rating: Double?
)
