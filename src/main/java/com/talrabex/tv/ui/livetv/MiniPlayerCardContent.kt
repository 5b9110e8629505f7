/*
 * Draws the inline mini player inside a card while the screen is not in full screen, playing the
 * current channel's URL through the shared LivePlayerController. Callbacks from the player write
 * the video size, the audio track list and the stream info back into MutableState holders owned by
 * the screen. The pending audio selection is read and passed in on each recomposition.
 */
package com.talrabex.tv.ui.livetv

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.talrabex.data.model.ChannelEntity

internal class MiniPlayerCardContent(
    private val livePlayerController: LivePlayerController,
    private val fullScreen: MutableState<Boolean>,
    private val playingChannel: MutableState<ChannelEntity?>,
    private val videoW: MutableState<Int>,
    private val videoH: MutableState<Int>,
    private val audioTracks: MutableState<List<AudioTrackInfo>>,
    private val streamInfo: MutableState<StreamInfo>,
    private val pendingAudioSelection: MutableState<AudioSelection?>,
) {
    @Composable
    operator fun invoke(miniPlayerCard: BoxScope) {
        // In full screen nothing is composed here, so this card does not host the player then.
        if (!fullScreen.value) {
            // With no playing channel, the URL falls back to an empty string, and the video is
            // clipped to 24dp rounded corners.
            LivePlayer(livePlayerController,
                playingChannel.value?.channel_url ?: "",
                Modifier.fillMaxSize().clip(RoundedCornerShape(
                    24.dp
                )),
                false,
                { w: Int, h: Int ->
                    videoW.value = w
                    videoH.value = h
                },
                { tracks: List<AudioTrackInfo> ->
                    audioTracks.value = tracks
                },
                { info: StreamInfo ->
                    streamInfo.value = info
                },
                pendingAudioSelection.value
            )
        }
    }
}
