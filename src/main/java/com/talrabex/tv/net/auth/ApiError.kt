/*
 * Error payload with an error code and description, either of which may be null.
 */
package com.talrabex.tv.net.auth

data class ApiError(val error: String?, val error_description: String?)
