/*
 * Lists the four sort orders: by order, name, rating or date.
 */
package com.talrabex.tv.ui.series

enum class SortMode { BY_ORDER, BY_NAME, BY_RATING, BY_DATE }
