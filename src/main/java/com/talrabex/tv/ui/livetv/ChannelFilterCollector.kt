/*
 * Wraps another collector and passes on only the pairs whose channel is non-null. Other pairs are
 * dropped without emitting anything downstream.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelFilterCollector(
    private val downstream: FlowCollector<Pair<String, ChannelEntity?>>
) : FlowCollector<Pair<String, ChannelEntity?>> {
    override suspend fun emit(value: Pair<String, ChannelEntity?>) {
        if (value.second != null) {
            downstream.emit(value)
        }
    }
}
