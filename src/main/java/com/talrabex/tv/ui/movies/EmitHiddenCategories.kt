/*
 * Relays the hidden movie categories for the viewer's profile into the calling flow.
 */
package com.talrabex.tv.ui.movies

import com.talrabex.data.model.ContentType
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun FlowCollector<Any?>.emitHiddenCategories(viewModel: MoviesViewModel, profile: ViewerProfile) {
                // emitAll suspends until the repository flow completes and passes on each value;
                // profiles other than Kids use "Me".
                emitAll(
                    viewModel.hiddenCategoriesRepo.observeHiddenCategories(
                        profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me",
                        contentType = ContentType.MOVIES
                    )
                )
            }
