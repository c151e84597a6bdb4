/*
 * A LiveData whose value reaches observers once per setValue, so an event is not replayed when an
 * observer subscribes again.
 */
package kr.co.sysavan.pinkfongid.membership.util

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    companion object {
        private val TAG: String = "SingleLiveEvent"
    }

    private val pending = AtomicBoolean(false)

    private fun notifyIfPending(observer: Observer<in T>, value: T?) {
        // compareAndSet clears the flag atomically, so of several observers only the first
        // notified gets the value, and later ones see false.
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(value)
        }
    }

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            TimeUtil.log("Multiple observers registered but only one will be notified of changes.")
        }

        super.observe(owner, Observer { notifyIfPending(observer, it) })
    }

    @MainThread
    override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }

    @MainThread
    fun call() {
        // Sets null to fire an event that carries no data.
        value = null
    }
}
