/*
 * Bundles a channel and a timestamp into the pair that CurrentProgramFlatMap takes as input; a
 * null channel passes through unchanged.
 */
package com.talrabex.tv.ui.home

import com.talrabex.data.model.ChannelEntity

internal class LatestProgramPair : suspend (ChannelEntity?, Long) -> Pair<ChannelEntity?, Long> {
    override suspend fun invoke(channel: ChannelEntity?, now: Long): Pair<ChannelEntity?, Long> {
        return channel to now
    }
}
