/*
 * Maps each viewer profile to the stored last-channel id stream, passing true to the prefs only
 * for ViewerProfile.Kids and false for any other profile.
 */
package com.talrabex.tv.ui.home

import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class LastChannelIdFlatMap(private val viewModel: HomeDashboardViewModel) : suspend (
    FlowCollector<String?>,
    ViewerProfile,
) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String?>, profile: ViewerProfile) {
        collector.emitAll(
            viewModel.liveTvPrefs.getLastChannelIdFlow(profile == ViewerProfile.Kids)
        )
    }
}
