/*
 * Wraps a source flow so that each collection goes through a new ChannelFilterCollector.
 * Collectors therefore receive only pairs with a non-null channel.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelFilterFlow(
    private val source: Flow<Pair<String, ChannelEntity?>>
) : Flow<Pair<String, ChannelEntity?>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, ChannelEntity?>>) {
        source.collect(ChannelFilterCollector(collector))
    }
}
