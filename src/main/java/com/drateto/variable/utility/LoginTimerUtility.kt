package com.drateto.variable.utility

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The login's timers: the server-list request (GetServer) and the settings-file update
 * (FileUpdate) each get a time limit; when one runs out before it is stopped, its event is sent to
 * the collectors of timerEvents(). The timers run in the scope the instance was made with.
 */
class LoginTimerUtility private constructor(private val scope: CoroutineScope) {

    private val events = MutableSharedFlow<TimerEvent>(extraBufferCapacity = 4)
    private var getServerJob: Job? = null
    private var fileUpdateJob: Job? = null

    fun timerEvents(): Flow<TimerEvent> = events

    @Synchronized
    fun startGetServerTimer(interval: Int) {
        getServerJob?.cancel()
        getServerJob = start(interval, TimerEvent.GetServer)
    }

    @Synchronized
    fun stopGetServerTimer() {
        getServerJob?.cancel()
        getServerJob = null
    }

    @Synchronized
    fun startFileUpdateTimer(interval: Int) {
        fileUpdateJob?.cancel()
        fileUpdateJob = start(interval, TimerEvent.FileUpdate)
    }

    @Synchronized
    fun stopFileUpdateTimer() {
        fileUpdateJob?.cancel()
        fileUpdateJob = null
    }

    /** The login ended: no timer runs on. */
    fun stopLoginTimer() {
        stopGetServerTimer()
        stopFileUpdateTimer()
    }

    private fun start(interval: Int, event: TimerEvent): Job = scope.launch {
        delay(interval.toLong())
        events.emit(event)
    }

    companion object {
        enum class TimerEvent { GetServer, FileUpdate }

        private var instance: LoginTimerUtility? = null

        /** The one instance; a new one when the scope of the last is gone (its view model cleared). */
        @JvmStatic
        @Synchronized
        fun getInstance(scope: CoroutineScope): LoginTimerUtility {
            val current = instance
            if (current != null && current.scope.isActive) {
                return current
            }
            return LoginTimerUtility(scope).also { instance = it }
        }
    }
}
