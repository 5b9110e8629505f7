/*
 * Waits three seconds, then dismisses the no-update message in the view model.
 */
package com.talrabex.tv

import com.talrabex.tv.update.UpdateViewModel

import kotlinx.coroutines.delay

suspend fun dismissNoUpdateAfterDelay(updateViewModel: UpdateViewModel) {
    delay(3000)
    updateViewModel.dismissNoUpdateMessage()
}
