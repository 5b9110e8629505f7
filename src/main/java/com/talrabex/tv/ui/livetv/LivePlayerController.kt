package com.talrabex.tv.ui.livetv

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

/**
 * Controller for managing the ExoPlayer and its lifecycle in the Live TV screen.
 * The player is only released here when this controller owns it.
 */
class LivePlayerController(
    internal val scope: CoroutineScope,
    internal val ownsPlayer: Boolean,
    val player: ExoPlayer,
) {
    /**
     * Compose state, so reading it in composition recomposes when the stream changes.
     */
    var currentUrl by mutableStateOf<String?>(null)
    /**
     * Retries made for the current stream; back to zero when it plays or the URL changes.
     */
    var retryAttempt by mutableStateOf(0)

    /**
     * Safe to call when the player is shared: a borrowed player stays alive for its owner.
     */
    internal fun release() {
        if (ownsPlayer) {
            player.release()
        }
    }
}
