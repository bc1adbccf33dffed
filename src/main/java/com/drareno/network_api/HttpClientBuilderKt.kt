package com.drareno.network_api

import org.koin.core.module.Module

inline fun <reified T> HttpClientBuilder.create() =
    create(T::class.java)

inline fun <reified T : Any> Module.httpApiOf() {
    factory {
        (get() as HttpClientBuilder)
            .create<T>()
    }
}

fun <T> ServerResult<T>.checkResult(): T =
    if (isSuccess && result != null) result
    else
        throw IllegalStateException(error.toString())
