package com.talrabex.tv.profile

/**
 * Top-level content categories the parent can allow / block in the Kids
 * profile.
 */
enum class ContentFilterType { LiveTv, Movies, Series }
