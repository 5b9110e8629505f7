package com.talrabex.tv.ui.series

import com.talrabex.tv.profile.ViewerProfile

/**
 * Pairs a category id with the profile key used for recently viewed lookups.
 */
private class ProfileSourceMapper {
    operator fun invoke(
        integer: Int?,
        profile: ViewerProfile,
    ): Pair<Int?, String> {
        // Every profile other than Kids maps to "Me".
        val s = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        return Pair(integer, s)
    }
}
