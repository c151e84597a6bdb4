/*
 * A one-thread executor with an unbounded queue keeps the thread it creates, so that thread's
 * priority can be changed later. Both constructors replace the default thread factory with one
 * that stores each new thread in thread and applies priority. The no-argument form numbers the
 * thread names from a counter, and the named form uses the given name unchanged.
 */
package kr.co.sysavan.sspatcher

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

open class SingleThreadExecutor : ThreadPoolExecutor {
    companion object {
        private const val CORE_POOL_SIZE = 1
        private const val MAX_POOL_SIZE = 1
        private const val KEEP_ALIVE_SECONDS = 10
    }

    /**
     * Set only when the factory runs, which happens on the first submitted task. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var thread: Thread
    var priority = Thread.NORM_PRIORITY
        set(value) {
            field = value

            // Before a thread exists the value is only stored, and the factory applies it when it
            // creates the thread.
            if(::thread.isInitialized) {
                thread.priority = field
            }
        }

    constructor(): super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS.toLong(), TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>()) {
        this.threadFactory = object : ThreadFactory {
            // Each executor has its own counter, so each executor's first thread is #1.
            private val threadCounter = AtomicInteger(1)

            override fun newThread(runnable: Runnable): Thread {
                this@SingleThreadExecutor.thread = Thread(runnable, "SSOneThreadExecutor #" + this.threadCounter.getAndIncrement())

                this@SingleThreadExecutor.thread.priority = priority

                return this@SingleThreadExecutor.thread
            }
        }
    }

    constructor(executorName: String): super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS.toLong(), TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>()) {
        this.configureThreadFactory(executorName)
    }

    private fun configureThreadFactory(executorName: String) {
        this.threadFactory = ThreadFactory { runnable: Runnable ->
            this.thread = Thread(runnable, executorName)
            this.thread.priority = priority

            this.thread
        }
    }
}
