/*
 * Names the three content kinds: live TV, movies and series.
 */
package com.talrabex.data.model

enum class ContentType { LIVE_TV, MOVIES, SERIES }
