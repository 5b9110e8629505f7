/*
 * Forwards into the calling flow whether one movie category is hidden for the viewer's profile.
 */
package com.talrabex.tv.ui.movies

import com.talrabex.data.model.ContentType
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun FlowCollector<Any?>.emitCategoryHidden(viewModel: MoviesViewModel, profile: ViewerProfile, categoryServerId: String) {
            // emitAll relays every value the repository flow emits; any profile other than Kids is
            // queried under "Me".
            emitAll(
                viewModel.hiddenCategoriesRepo.isCategoryHidden(
                    profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me",
                    contentType = ContentType.MOVIES,
                    categoryServerId = categoryServerId
                )
            )
        }
