/*
 * Declares a marker annotation that is kept at runtime, so reflection can read it.
 */
package com.talrabex.tv.ui.components

@Retention(AnnotationRetention.RUNTIME)
annotation class ExperimentalTvMaterial3Api
