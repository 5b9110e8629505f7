/*
 * Finds the current program for many channels with a single DAO query and keeps one program per
 * channel.
 */
package com.talrabex.data.repo

import com.talrabex.data.model.ProgramEntity

private suspend fun LiveTvRepository.getCurrentProgramsForChannelsBatched(channelIds: List<String>,
        currentTime: Long
    ): Map<String, ProgramEntity> {
        if (channelIds.isEmpty()) return emptyMap()
        val programs = programDao.getCurrentProgramsForChannels(channelIds, currentTime)
        // first() keeps the first row the query returned for each channel, and channels without a
        // row are absent from the map.
        return programs.groupBy { it.channel_id }.mapValues { it.value.first() }
}
