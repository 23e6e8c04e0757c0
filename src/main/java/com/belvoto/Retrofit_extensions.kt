/*
 * Adds a Retrofit.create overload that accepts a Kotlin KClass and forwards its Java class.
 */
package com.belvoto

import kotlin.reflect.KClass
import retrofit2.Retrofit

fun <T : Any> Retrofit.create(klass: KClass<T>): T {
    return this.create(klass.java)
}
