package com.example.a5s.ui.xml

/**
 * Generation counter for asynchronous submission requests. A candidate
 * generation is current only while no newer one has been issued.
 */
internal class SubmissionGenerationTracker {
    private var generation: Long = 0L

    /**
     * Each call issues a strictly newer generation, so any earlier candidate stops being current.
     */
    @Synchronized
    fun next(): Long {
        generation += 1L
        return generation
    }

    /**
     * Synchronized with next so a check never sees a half-updated counter.
     */
    @Synchronized
    fun isCurrent(candidate: Long): Boolean = candidate == generation
}
