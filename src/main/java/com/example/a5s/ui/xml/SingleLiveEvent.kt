/*
 * Each value passed to setValue raises a pending flag. The wrapped observer delivers a value only
 * when it can clear that flag. An observer that re-attaches and is handed the stored value
 * therefore skips it.
 */
package com.example.a5s.ui.xml

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData for one-off results (a token, an error): each value set is delivered once, so a screen
 * that re-subscribes after a rotation does not handle the same result again.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
