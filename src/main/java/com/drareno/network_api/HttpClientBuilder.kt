/*
 * Creates typed clients from interfaces, binds them as Koin factories, and unwraps server results.
 */
package com.drareno.network_api

import org.koin.core.module.Module

interface HttpClientBuilder {
    fun addHeader(key: String, value: String)

    fun <T> create(clazz: Class<T>): T
}

inline fun <reified T> HttpClientBuilder.create() =
    create(T::class.java)

inline fun <reified T : Any> Module.httpApiOf() {
    factory {
        get<HttpClientBuilder>()
            .create<T>()
    }
}

/**
 * Throws with the error text unless status is 200 and result non-null.
 */
fun <T> ServerResult<T>.checkResult(): T =
    if (isSuccess && result != null) result
    else
        throw IllegalStateException(error)
