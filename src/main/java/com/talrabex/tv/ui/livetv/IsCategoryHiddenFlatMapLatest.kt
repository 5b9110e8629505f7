/*
 * Maps each emitted viewer profile to the repository flow that reports whether the single category
 * given at construction is hidden for live TV, and re-emits that flow's values.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ContentType
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class IsCategoryHiddenFlatMapLatest(
    private val model: LiveTvViewModel,
    private val categoryServerId: String,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        val profile = value as ViewerProfile
        // Every profile other than Kids shares the Me id.
        val profileId = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        val categoryHidden = model.hiddenCategoriesRepo.isCategoryHidden(profileId, ContentType.LIVE_TV, categoryServerId)
        collector.emitAll(categoryHidden)
    }
}
