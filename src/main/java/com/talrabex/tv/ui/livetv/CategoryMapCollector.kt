/*
 * Cuts each (category id, exists) pair down to its id before passing it downstream.
 */
package com.talrabex.tv.ui.livetv

import kotlinx.coroutines.flow.FlowCollector

internal class CategoryMapCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Pair<Int, Boolean>> {
    override suspend fun emit(value: Pair<Int, Boolean>) {
        downstream.emit(value.first)
    }
}
