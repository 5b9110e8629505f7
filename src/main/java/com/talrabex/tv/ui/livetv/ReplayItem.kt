/*
 * Pairs a program and its channel with a catch-up URL string.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity

data class ReplayItem(
    val program: ProgramEntity,
    val channel: ChannelEntity,
    val catchUpUrl: String,
)
