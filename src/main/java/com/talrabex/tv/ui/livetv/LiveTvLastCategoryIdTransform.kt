/*
 * Forwards the last category id stored for a profile, possibly null, into the given collector.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.tv.profile.ViewerProfile

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class LiveTvLastCategoryIdTransform(
    private val viewModel: LiveTvViewModel,
) {
    suspend operator fun invoke(collector: FlowCollector<Int?>, profile: ViewerProfile) {
        // Storage is split only on whether the profile is Kids.
        collector.emitAll(
            viewModel.prefs.getLastCategoryIdFlow(profile == ViewerProfile.Kids)
        )
    }
}
