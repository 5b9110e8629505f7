/*
 * Re-fetches the EPG grid for the current category, passing false.
 */
package com.talrabex.tv.ui.livetv

internal fun refreshEpgGrid(viewModel: LiveTvViewModel) =
    viewModel.fetchEpgGridForCurrentCategory(false)
