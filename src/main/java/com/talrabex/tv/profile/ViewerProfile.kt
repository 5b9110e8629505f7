package com.talrabex.tv.profile

/**
 * Two profiles: Adults (full catalogue) and Kids (allow-listed subset).
 */
enum class ViewerProfile { Adults, Kids }
