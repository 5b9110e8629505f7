/*
 * Lists the four orders by which a series list can be sorted.
 */
package com.talrabex.tv.ui.series

enum class SeriesSortOption { BY_ORDER, BY_NAME, BY_RATING, BY_DATE }
