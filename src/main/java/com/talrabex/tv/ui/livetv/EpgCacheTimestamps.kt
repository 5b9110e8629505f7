/*
 * Holds at most 100 Int-to-Long entries and drops the least recently accessed entry once an insert
 * goes past that limit.
 */
package com.talrabex.tv.ui.livetv

class EpgCacheTimestamps internal constructor() : LinkedHashMap<Int, Long>(/* initialCapacity = */ 100, /* loadFactor = */ 0.75f, /* accessOrder = */ true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, Long>?): Boolean {
        return size > 100
    }
}
