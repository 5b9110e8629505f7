/*
 * Binds one channel to the selection callback as a no-argument action that reports that channel.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity

internal class SearchDialogChannelSelection(
    private val onChannelSelected: (ChannelEntity) -> Unit,
    private val channel: ChannelEntity,
) : () -> Unit {
    override fun invoke(): Unit = onChannelSelected.invoke(channel)
}
