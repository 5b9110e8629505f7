package com.talrabex.tv.ui.livetv

/** Channel sort options for the filter panel. */
enum class ChannelSortOption {
    /**
     * Keeps the channel order as provided, without re-sorting.
     */
    DEFAULT,
    A_TO_Z,
    Z_TO_A,
}
