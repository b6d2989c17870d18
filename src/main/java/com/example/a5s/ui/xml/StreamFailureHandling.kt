/*
 * Records that a stream failed by setting the shared flag to true.
 */
package com.example.a5s.ui.xml

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun <T> markStreamFailed(
    collector: FlowCollector<T>,
    e: Throwable,
    streamFailed: Ref.BooleanRef
) {
    streamFailed.element = true
}
