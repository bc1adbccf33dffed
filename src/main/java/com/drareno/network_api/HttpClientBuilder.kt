package com.drareno.network_api

interface HttpClientBuilder {
    fun addHeader(key: String, value: String)

    fun <T> create(clazz: Class<T>): T
}
