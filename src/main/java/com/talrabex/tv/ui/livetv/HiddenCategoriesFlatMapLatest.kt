/*
 * Maps each emitted viewer profile to the repository's live-TV hidden-category stream and sends
 * every value of that stream on to the collector.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ContentType
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class HiddenCategoriesFlatMapLatest(
    private val model: LiveTvViewModel,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        val profile = value as ViewerProfile
        // Any profile other than Kids is looked up under the Me id.
        val profileId = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        val flow = model.hiddenCategoriesRepo.observeHiddenCategories(profileId, ContentType.LIVE_TV)
        collector.emitAll(flow)
    }
}
