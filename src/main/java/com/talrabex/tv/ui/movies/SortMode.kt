/*
 * Four sort modes with the same names as MoviesSortOption's values.
 */
package com.talrabex.tv.ui.movies

internal enum class SortMode {
    BY_ORDER, BY_NAME, BY_RATING, BY_DATE
}
