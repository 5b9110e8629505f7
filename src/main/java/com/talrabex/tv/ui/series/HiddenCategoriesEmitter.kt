/*
 * Forwards the repository's flow of hidden series categories for the current profile into the
 * caller's collector. Kids uses its own key, while every other profile shares the "Me" key.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.ContentType
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/* ─── Category hide/show ─── */

class HiddenCategoriesEmitter(private val viewModel: SeriesViewModel) {
    suspend fun emit(collector: FlowCollector<Any?>, profile: ViewerProfile) {
        collector.emitAll(viewModel.hiddenCategoriesRepo.observeHiddenCategories(
            if (profile == ViewerProfile.Kids) "Kids" else "Me",
            ContentType.SERIES
        ))
    }
}
