/*
 * Gson-mapped record for one package, read from JSON pkg_* keys; its properties carry category
 * names, and its pkg_channels list is parsed as nested ChannelDto objects.
 */
package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so Gson leaves a property null when its key is absent.
 */
data class PackageDto(
    @SerializedName("pkg_id") val categoryId: Int?,
    @SerializedName("pkg_name") val categoryName: String?,
    @SerializedName("pkg_type") val categoryType: Int?,
    @SerializedName("pkg_icon") val categoryIcon: String?,
    @SerializedName("pkg_order") val categoryOrder: Int?,
    @SerializedName("pkg_parent") val parentCategory: Int?,
    @SerializedName("pkg_channels") val categoryChannels: List<ChannelDto>?
)
