package com.talrabex.tv.ui.livetv

import com.talrabex.data.repo.searchChannels
import com.talrabex.data.repo.searchChannelsInCategories
import com.talrabex.tv.profile.ContentFilterType
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

// Channel search helper. Runs the repo search, limited to the allowed categories for the
// Kids profile, and updates the searchResults/searchLoading flows in place.
internal class ChannelSearch(private val query: String, private val viewModel: LiveTvViewModel) {
    suspend fun run() {
        // A blank query clears results without touching the loading flag.
        if (query.isBlank()) { viewModel._searchResults.value = emptyList(); return }
        viewModel._searchLoading.value = true
        try {
            val profile = viewModel.profileStore.selectedProfile.value
            val results = if (profile == ViewerProfile.Kids) {
                val catIds = viewModel.profileStore.kidsCategories(ContentFilterType.LiveTv).first()
                    .map { id -> id.toInt() }
                // With no allowed categories, the Kids profile gets no results instead of an
                // unrestricted search.
                if (catIds.isEmpty()) emptyList()
                else viewModel.repo.searchChannelsInCategories(query, catIds)
            } else {
                viewModel.repo.searchChannels(query)
            }
            viewModel._searchResults.value = results
        } catch (e: CancellationException) {
            // A cancelled search writes no results.
            throw e
        } catch (_: Exception) {
            viewModel._searchResults.value = emptyList()
        } finally {
            // Loading is cleared on success, failure and cancellation alike.
            viewModel._searchLoading.value = false
        }
    }
}
