package com.talrabex.tv.ui.movies

/**
 * Delegation functions for LazyListScope.items
 */
public fun ((Int, Any?) -> Any).itemsKey(items: List<Any?>) : (Int) -> Any? {
    // Builds the item key from the index together with the item at that index.
    return { index -> this(index, items[index]) }
}
