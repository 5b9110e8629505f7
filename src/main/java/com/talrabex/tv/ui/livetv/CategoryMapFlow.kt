/*
 * Turns a flow of (category id, exists) pairs into a flow of ids by collecting through
 * CategoryMapCollector.
 */
package com.talrabex.tv.ui.livetv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CategoryMapFlow(private val source: Flow<Pair<Int, Boolean>>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(CategoryMapCollector(collector))
    }
}
