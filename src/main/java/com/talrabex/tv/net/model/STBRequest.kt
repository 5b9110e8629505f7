/*
 * Gson request body naming a set-top box by code, identifier and model, under capitalized JSON
 * keys.
 */
package com.talrabex.tv.net.model

import com.google.gson.annotations.SerializedName

/**
 * QueryId is optional and defaults to null.
 */
data class STBRequest(
    @SerializedName("STBCode") val stbCode: String,
    @SerializedName("STBIdentifier") val stbIdentifier: String,
    @SerializedName("STBModel") val stbModel: String,
    @SerializedName("QueryId") val queryId: String? = null,
)
