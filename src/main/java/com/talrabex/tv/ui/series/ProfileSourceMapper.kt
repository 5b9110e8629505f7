/*
 * Pairs a category id with a profile name: Kids for the Kids profile and Me for any other.
 */
package com.talrabex.tv.ui.series

import com.talrabex.tv.profile.ViewerProfile

private class ProfileSourceMapper {
    operator fun invoke(
        categoryId: Int?,
        profile: ViewerProfile,
    ): Pair<Int?, String> {
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        return Pair(categoryId, profileName)
    }
}
