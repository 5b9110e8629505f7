package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * دُمية شاملة لاستقبال استجابة القنوات المباشرة
 */
data class LiveTvResponseDto(
    @SerializedName("packages") val packages: List<PackageDto> = emptyList()
)
