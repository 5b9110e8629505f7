package com.talrabex.tv.ui.home

/**
 * Item counts of the three home tiles: channels, movies and series in the visible categories.
 */
internal data class HomeTileCounts(val channels: Int, val movies: Int, val series: Int)
