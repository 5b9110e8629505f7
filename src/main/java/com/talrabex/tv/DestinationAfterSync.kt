/*
 * Picks the next screen once a sync finishes without error. With kids mode on, that is profile
 * selection; otherwise the adults profile is selected and the app goes Home.
 */
package com.talrabex.tv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.talrabex.tv.profile.ViewerProfile
import com.talrabex.tv.ui.sync.SyncState

suspend fun destinationAfterSync(
    appContainer: AppContainer,
    syncState: State<SyncState>,
    kidsModeEnabled: State<Boolean>,
    selectedProfile: MutableState<String>,
    destination: MutableState<AppDestination>
) {
    // A sync that is unfinished or failed leaves the destination unchanged.
    if (syncState.value.done && syncState.value.error == null) {
        val next = if (kidsModeEnabled.value) AppDestination.ProfileSelection else {
            selectedProfile.value = "adults"
            appContainer.profileStore.selectProfile(ViewerProfile.Adults)
            AppDestination.Home
        }
        destination.value = next
    }
}
