/*
 * Applies the chosen viewer profile to the shared profile store, then sends the app to Home. For
 * the Kids profile, the allowed live TV, movie and series categories are read from kidsPrefs and
 * pushed into the store. For any other profile, those three category filters are cleared.
 */
package com.talrabex.tv

import androidx.compose.runtime.MutableState

import com.talrabex.data.KidsPrefs
import com.talrabex.tv.profile.ContentFilterType
import com.talrabex.tv.profile.ViewerProfile

suspend fun applyKidsProfile(
    profile: ViewerProfile,
    kidsPrefs: KidsPrefs,
    appContainer: AppContainer,
    destination: MutableState<AppDestination>
) {
    if (profile == ViewerProfile.Kids) {
        // Load the stored kids categories before the profile is selected.
        val kidLive = kidsPrefs.getAllowedLiveTvCategoriesOnce()
        val kidMovies = kidsPrefs.getAllowedMoviesCategoriesOnce()
        val kidSeries = kidsPrefs.getAllowedSeriesCategoriesOnce()
        appContainer.profileStore.setKidsCategories(ContentFilterType.LiveTv, kidLive)
        appContainer.profileStore.setKidsCategories(ContentFilterType.Movies, kidMovies)
        appContainer.profileStore.setKidsCategories(ContentFilterType.Series, kidSeries)
        appContainer.profileStore.selectProfile(profile)
    } else {
        // Other profiles get no kids category filter.
        appContainer.profileStore.clearKidsCategories(ContentFilterType.LiveTv)
        appContainer.profileStore.clearKidsCategories(ContentFilterType.Movies)
        appContainer.profileStore.clearKidsCategories(ContentFilterType.Series)
        appContainer.profileStore.selectProfile(profile)
    }
    // Both branches update the store before this navigation happens.
    destination.value = AppDestination.Home
}
