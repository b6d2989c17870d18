/*
 * Suspends the caller until the given job completes, without cancelling it.
 */
package com.example.a5s.ui.xml

import kotlinx.coroutines.Job

internal suspend fun waitForChannelSyncToSettle(job: Job) { job.join() }
