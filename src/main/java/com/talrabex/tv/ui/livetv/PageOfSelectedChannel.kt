package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity

// Page that holds the selected channel, or null when it can't be found.
internal class PageOfSelectedChannel {
    suspend operator fun invoke(selectedChannelId: Int?, channels: List<ChannelEntity>, pageSize: Int): Int? {
        if (selectedChannelId == null || channels.isEmpty() || pageSize <= 0) return null
        val index = channels.indexOfFirst { it.id == selectedChannelId }
        // Integer division maps index to page: with pageSize 20, index 45 gives page 2; a missing
        // id gives null.
        return if (index >= 0) index / pageSize else null
    }
}
