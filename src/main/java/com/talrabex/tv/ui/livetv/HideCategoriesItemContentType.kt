package com.talrabex.tv.ui.livetv

// Content type for an indexed list item; every item shares the same (null) type.
internal class HideCategoriesItemContentType(private val items: List<*>) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = run {
        // Indexing first makes an out-of-range index throw instead of silently returning null.
        items[index]
        // Every item gets null, so any row may reuse any other row's composition.
        null
    }
}
