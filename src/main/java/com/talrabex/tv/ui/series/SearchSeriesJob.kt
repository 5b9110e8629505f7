/*
 * Runs one series search and publishes its results and a loading flag on the view model. A blank
 * query clears the results without touching the loading flag. The Kids profile searches only its
 * allowed categories, while other profiles search everything. Failures other than cancellation
 * yield an empty list, and the finally block clears the loading flag.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.SeriesEntity
import com.talrabex.tv.profile.ContentFilterType
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

internal class SearchSeriesJob(
    val query: String,
    private val model: SeriesViewModel,
) {
    suspend fun run() {
        if (query.isBlank()) {
            model._searchResults.value = emptyList()
            return
        }
        model._searchLoading.value = true
        try {
            // The profile is read once, so switching profiles mid-search does not change this run.
            val profile = model.profileStore.selectedProfile.value
            val results =
                if (profile == ViewerProfile.Kids) {
                    val kidsCategoryIds = model.profileStore.kidsCategories(ContentFilterType.Series).first()
                    // The allow-list holds server ids; the search takes the categories' local ids.
                    val ids = model.repo.seriesCategories().first().filter { it.category_id in kidsCategoryIds }.map { it.id }
                    // No allowed category matched, so the search is skipped rather than run with
                    // an empty id list.
                    if (ids.isEmpty()) {
                        emptyList<SeriesEntity>()
                    } else {
                        model.repo.searchSeriesInCategories(query, ids)
                    }
                } else {
                    model.repo.searchSeries(query)
                }
            model._searchResults.value = results
        } catch (e: CancellationException) {
            // A newer search took over; its results are not overwritten.
            throw e
        } catch (e: Exception) {
            model._searchResults.value = emptyList()
        } finally {
            model._searchLoading.value = false
        }
    }
}
