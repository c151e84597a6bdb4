/*
 * A fixed-size thread pool with three core and three maximum threads by default, zero keep-alive
 * in milliseconds and an unbounded LinkedBlockingQueue. Its threads come from a nested factory
 * that names and numbers them and lowers their priority. Because the queue never fills, the pool
 * never starts more than corePoolSize threads, and extra tasks wait in the queue.
 */
package kr.co.sysavan.sspatcher

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class DefaultThreadPoolExecutor @JvmOverloads constructor(
    corePoolSize: Int = DEFAULT_CORE_POOL_SIZE,
    maxPoolSize: Int = DEFAULT_MAX_POOL_SIZE,
    keepAliveTime: Long = DEFAULT_KEEP_ALIVE_TIME
) :
    ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>(), NamedThreadFactory()) {

    private class NamedThreadFactory @JvmOverloads constructor(private val threadNamePrefix: String = "SSThreadExecutor") : ThreadFactory {
        companion object {
            /**
             * Lives in the nested class's companion, so the numbering is shared by every factory
             * instance and keeps rising across pools instead of restarting at 1.
             */
            private val threadCounter = AtomicInteger(1)
        }

        override fun newThread(r: Runnable): Thread {
            val t = Thread(r, threadNamePrefix + " #" + threadCounter.getAndIncrement())
            // One below Thread.NORM_PRIORITY (5), so these workers yield to normal-priority
            // threads.
            t.priority = 4

            return t
        }
    }

    companion object {
        private const val DEFAULT_CORE_POOL_SIZE = 3
        private const val DEFAULT_MAX_POOL_SIZE = 3
        private const val DEFAULT_KEEP_ALIVE_TIME = 0L
    }
}
