/*
 * Turns the chosen viewer profile into a profile name and relays that profile's hidden series
 * category ids into the collector.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.ContentType
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private class ProfileHiddenFlatMap(
    val model: SeriesViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<Any?>,
        profile: ViewerProfile,
    ) {
        // Every profile other than Kids shares the Me name.
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        collector.emitAll(
            model.hiddenCategoriesRepo.observeHiddenCategoryIds(
                profileName,
                ContentType.SERIES,
            ),
        )
    }
}
