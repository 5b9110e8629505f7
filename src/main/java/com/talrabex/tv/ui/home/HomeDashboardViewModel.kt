package com.talrabex.tv.ui.home

/**
 * Log tag for the home dashboard view model.
 */
private const val TAG = "HomeDashboardVM"

/** Interval in seconds for refreshing the current program. */
private const val CURRENT_PROGRAM_REFRESH_SECONDS = 60L
