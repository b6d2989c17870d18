/*
 * Simulates device status traffic: start launches a background loop that, every 2.5 seconds, picks
 * a random id from the given list, a random online flag and random battery and temp values, and
 * emits them on a shared flow. stop cancels the loop and rebuilds the coroutine scope, so start
 * can run again.
 */
package com.example.a5s.iot.mqtt

import com.example.a5s.iot.model.DeviceStatusUpdate
import kotlin.random.Random
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class MockMqttManager {
    /**
     * With no collectors, emitted updates are dropped; the 64-slot buffer keeps emit from
     * suspending on slow collectors until it fills.
     */
    private val _updates = MutableSharedFlow<DeviceStatusUpdate>(extraBufferCapacity = 64)
    val updates: SharedFlow<DeviceStatusUpdate> = _updates
    private var job: Job? = null

    fun start(deviceIds: List<String>) {
        // Cancelling first keeps at most one loop running.
        stop()
        if (deviceIds.isEmpty()) return
        job = scope.launch {
            val rnd = Random(System.currentTimeMillis())
            delay(2500)
            while (true) {
                val id = deviceIds[rnd.nextInt(deviceIds.size)]
                val online = rnd.nextBoolean()
                // Battery ranges 0..99 and temp 18..27.
                val payload = mapOf(
                    "battery" to rnd.nextInt(0, 100),
                    "temp" to rnd.nextInt(10) + 18
                )
                _updates.emit(DeviceStatusUpdate(id, online, payload))
                delay(2500)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
        scopeJob.cancel()
        scopeJob = SupervisorJob()
        scope = CoroutineScope(scopeJob + Dispatchers.Default)
    }

    private var scopeJob: CompletableJob = SupervisorJob()
    private var scope: CoroutineScope = CoroutineScope(scopeJob + Dispatchers.Default)
}
