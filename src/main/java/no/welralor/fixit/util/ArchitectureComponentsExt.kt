/*
 * Provides Kotlin extensions over LiveData that take plain lambdas in place of Observer objects
 * and give switchMap an infix form.
 */
package no.welralor.fixit.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.switchMap as liveDataSwitchMap

fun <T> LiveData<T>.observe(owner: LifecycleOwner, observer: (T) -> Unit) {
    this.observe(owner, Observer<T> { value -> observer(value) })
}

fun <T> LiveData<T>.observeExt(owner: LifecycleOwner, observer: (T) -> Unit) {
    this.observe(owner, Observer<T> { value -> observer(value) })
}


infix fun <X, Y> LiveData<X>.switchMap(func: (X) -> LiveData<Y>): LiveData<Y> {
    // Each new X value makes func produce a new source LiveData, and the result follows only the
    // latest one.
    val data = liveDataSwitchMap { func(it) }
    return data
}

/**
 * The same as the observeExt extension, with the LiveData passed first.
 */
@JvmName("observeExtOf")
fun <T> observeExt(liveData: LiveData<T>, owner: LifecycleOwner, observer: (T) -> Unit) {
    liveData.observeExt(owner, observer)
}
