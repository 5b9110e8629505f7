package com.talrabex.tv.ui.livetv

import com.talrabex.tv.profile.ViewerProfile

// Warms the EPG cache for the selected profile, using the kids cache for the Kids profile.
internal class EpgWarmupWatcher(private val viewModel: LiveTvViewModel) {
    /**
     * Only the Kids profile selects the kids cache; every other profile warms the regular one.
     */
    suspend operator fun invoke(profile: ViewerProfile) {
        val isKids = profile == ViewerProfile.Kids
        viewModel.warmEpgCacheIfNeeded(isKids)
    }
}
