package com.talrabex.tv.ui.livetv

/** Which end of the channel list should receive focus. */
internal enum class ChannelFocusTarget { FIRST, LAST }
