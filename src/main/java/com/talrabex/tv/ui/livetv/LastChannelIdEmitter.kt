package com.talrabex.tv.ui.livetv

import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

// Emits the last watched channel id stored for the given profile (kids or regular).
internal class LastChannelIdEmitter(private val viewModel: LiveTvViewModel) {
    suspend fun emit(collector: FlowCollector<Any?>, profile: ViewerProfile) {
        val prefsFlow = viewModel.prefs.getLastChannelIdFlow(profile == ViewerProfile.Kids)
        // Forwards every stored value until the prefs flow completes, so this suspends for as long
        // as that flow runs.
        collector.emitAll(prefsFlow)
    }
}
