/*
 * Builds a cold flow of filtered id triples. Each collection starts a new combineTransform over
 * the given flows.
 */
package com.talrabex.tv.ui.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.emitAll

/**
 * Combines the given flows and hands the latest values to [CountsFlowCombineTransform].
 */
public class CountsFlowCombine(
  private val flows: Array<Flow<Any?>>,
) : Flow<Triple<Set<String>, Set<String>, Set<String>>> {
  public override suspend fun collect(
    collector: FlowCollector<Triple<Set<String>, Set<String>, Set<String>>>,
  ) {
    // The transform reads six values by index, so flows must hold the three id-set flows followed
    // by their three exclusion-set flows.
    val combined = combineTransform<Any?, Triple<Set<String>, Set<String>, Set<String>>>(
        *flows,
        transform = CountsFlowCombineTransform(),
    )
    collector.emitAll(combined)
  }
}
