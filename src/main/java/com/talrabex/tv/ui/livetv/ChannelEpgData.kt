package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity

/** Combined channel + EPG data for display */
data class ChannelEpgData(
    val channel: ChannelEntity,
    val currentProgram: ProgramEntity? = null,
    val nextProgram: ProgramEntity? = null,
    val allPrograms: List<ProgramEntity> = emptyList(),
)
