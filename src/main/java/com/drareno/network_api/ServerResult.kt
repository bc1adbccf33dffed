/*
 * Wraps a response payload; success means exactly status 200, the default.
 */
package com.drareno.network_api

import kotlinx.serialization.Serializable

@Serializable
class ServerResult<T>(
    val result: T,
    val statusCode: Int = 200,
    val error: String = ""
) {
    val isSuccess: Boolean
        get() = statusCode == 200
}
