/*
 * Streams whether one series category is hidden for the current profile by forwarding the
 * repository's flow into the caller's collector.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.ContentType
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class CategoryHiddenEmitter(
    private val viewModel: SeriesViewModel,
    private val categoryServerId: String
) {
    suspend fun emit(collector: FlowCollector<Any?>, profile: ViewerProfile) {
        // Kids uses its own key and every other profile shares "Me". emitAll suspends until the
        // repository flow completes.
        collector.emitAll(viewModel.hiddenCategoriesRepo.isCategoryHidden(
            if (profile == ViewerProfile.Kids) "Kids" else "Me",
            ContentType.SERIES,
            categoryServerId
        ))
    }
}
