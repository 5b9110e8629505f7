/*
 * Forwards the set of hidden Live TV category ids stored for a viewer profile into the given
 * collector.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ContentType
import com.talrabex.tv.profile.ViewerProfile

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class LiveTvHiddenCategoriesTransform(
    private val viewModel: LiveTvViewModel,
) {
    suspend operator fun invoke(collector: FlowCollector<Set<String>>, profile: ViewerProfile) {
        // Only Kids gets its own key; every other profile reads the "Me" set.
        val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        collector.emitAll(viewModel.hiddenCategoriesRepo.observeHiddenCategoryIds(profileKey, ContentType.LIVE_TV))
    }
}
