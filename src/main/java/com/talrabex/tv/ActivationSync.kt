/*
 * Starts a sync using the stored activation code, the set-top box id and the device model. If
 * either credential is missing, it sends the app to the activation screen instead.
 */
package com.talrabex.tv

import android.os.Build

import androidx.compose.runtime.MutableState

import com.talrabex.tv.security.ActivationInfo
import com.talrabex.tv.ui.sync.SyncViewModel

suspend fun activationSync(
    syncViewModel: SyncViewModel,
    activationInfo: MutableState<ActivationInfo>,
    destination: MutableState<AppDestination>
) {
    val info = activationInfo.value
    // Null, empty and whitespace-only values all count as missing.
    if (info.stbId.isNullOrBlank() || info.code.isNullOrBlank()) {
        destination.value = AppDestination.Activation
        return
    }
    // Fall back to a generic model name when the device reports none.
    val model = Build.MODEL ?: "AndroidTV"
    syncViewModel.run(info.code!!, info.stbId!!, model)
}
