package com.talrabex.tv.ui.movies

/**
 * Content type per item: reads the item and yields no type
 */
public fun
        itemsContent(items: List<Any?>) : (Int) -> Any? {
    // Reads the item so a bad index still throws, then gives null as the type.
    return { index -> items[index]; null }

}
