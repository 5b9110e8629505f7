/*
 * Extension on a flow collector that asks the view model's repository for the channels behind the
 * recently viewed entries, then emits that list once.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.RecentlyViewedEntity
import com.talrabex.data.repo.getRecentlyViewedChannels
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<ChannelEntity>>.emitRecentlyViewedChannels(
    viewModel: LiveTvViewModel,
    recentlyViewed: List<RecentlyViewedEntity>
) {
    emit(viewModel.repo.getRecentlyViewedChannels(recentlyViewed))
}
