/*
 * A process-wide ContextWrapper singleton wraps the application context, and two helpers run or
 * post work on the main thread. initialize must run before the first instance is read, because the
 * init block attaches appBaseContext, which throws if still unset. initialize and the init block
 * lock the same contexts map.
 */
package kr.co.sysavan.sspatcher

import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import java.util.WeakHashMap

class SharedAppContext : ContextWrapper(null) {
    companion object {
        private val contexts = WeakHashMap<SharedAppContext, Void>()
        private lateinit var appBaseContext: Context

        private lateinit var sharedAppContextInstance: SharedAppContext

        @JvmStatic
        val instance: SharedAppContext
            /**
             * Locks the companion, so concurrent first calls still create only one instance.
             */
            @Synchronized
            get() {
                if (!::sharedAppContextInstance.isInitialized) {
                    sharedAppContextInstance = SharedAppContext()
                }

                return sharedAppContextInstance
            }

        @JvmStatic
        fun initialize(context: Context) {
            synchronized(contexts) {
                // Passing a SharedAppContext is ignored, so the wrapper is never used as its own
                // base.
                if (context !is SharedAppContext) {
                    appBaseContext = context.applicationContext

                    for (it in contexts.keys) {
                        it?.attachBaseContext(appBaseContext)
                    }
                    contexts.clear()
                }
            }
        }

        private val mainHandler = Handler(Looper.getMainLooper())

        fun runOnMainThread(r: Runnable) {
            // On the main thread the runnable runs synchronously before this returns, and
            // elsewhere it is queued.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                r.run()
            } else {
                mainHandler.post(r)
            }
        }

        /**
         * Always queues, even on the main thread, so r runs only after the current main-thread
         * work finishes.
         */
        fun postToMainThread(r: Runnable) {
            mainHandler.post(r)
        }
    }

    init {
        synchronized(contexts) { attachBaseContext(appBaseContext) }
    }
}
