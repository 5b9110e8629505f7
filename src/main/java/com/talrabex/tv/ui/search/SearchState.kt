/*
 * Holds one immutable snapshot of a search screen: the text being typed, the query last searched,
 * the matching channels, movies and series, and a busy flag.
 */
package com.talrabex.tv.ui.search

import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.MovieEntity
import com.talrabex.data.model.SeriesEntity

data class SearchState(
    val inputQuery: String = "",
    val searchedQuery: String = "",
    val liveChannels: List<ChannelEntity> = emptyList(),
    val movies: List<MovieEntity> = emptyList(),
    val series: List<SeriesEntity> = emptyList(),
    val isSearching: Boolean = false
)
