package com.talrabex.tv.ui.movies

/**
 * Keeps at most 50 in-flight IDs; adding beyond that evicts the oldest one.
 */
private class InFlightIds : LinkedHashSet<Int>() {
    override fun add(element: Int): Boolean {
        // Evicts the oldest insertion once 50 is reached; re-adding an existing ID still evicts.
        if (size >= 50) {
            remove(first())
        }
        return super.add(element)
    }
}
