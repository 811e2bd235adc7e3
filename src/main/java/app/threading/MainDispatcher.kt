package app.threading

import app.concurrent.BaseDispatcher
import app.concurrent.Scheduler

/**
 * Sealed dispatcher type that is also a Scheduler; HandlerDispatcher is a subtype.
 */
sealed class MainDispatcher : BaseDispatcher(), Scheduler
