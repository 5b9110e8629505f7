/*
 * Carries a request body whose fields Gson writes under the annotated STB-style key names.
 */
package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * queryId defaults to null, and a default Gson instance leaves null fields out of the output.
 */
data class StbRequest(
    @SerializedName("STBCode")
    val stbCode: String,

    @SerializedName("STBIdentifier")
    val stbIdentifier: String,

    @SerializedName("STBModel")
    val stbModel: String,

    @SerializedName("QueryId")
    val queryId: String? = null // Optional
)
