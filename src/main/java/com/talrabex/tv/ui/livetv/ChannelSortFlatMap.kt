/*
 * For a viewer profile, re-emits every value of the stored channel sort option flow, asking for
 * the Kids variant only when the profile is Kids.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.tv.profile.ViewerProfile

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class ChannelSortFlatMap(private val viewModel: LiveTvViewModel) {
    suspend operator fun invoke(collector: FlowCollector<String?>, profile: ViewerProfile) {
        collector.emitAll(
            viewModel.prefs.getChannelSortOptionFlow(profile == ViewerProfile.Kids)
        )
    }
}
