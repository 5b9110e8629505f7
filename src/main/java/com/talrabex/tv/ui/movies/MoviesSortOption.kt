/*
 * Sort orders for one category's movie list. The chosen name is persisted through settings.
 */
package com.talrabex.tv.ui.movies

enum class MoviesSortOption {
    BY_ORDER,
    BY_NAME,
    BY_RATING,
    BY_DATE,
}
