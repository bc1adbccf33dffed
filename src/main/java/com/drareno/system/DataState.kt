/*
 * Sealed result type for loaded data: a value, a Throwable error, loading, or empty.
 */
package com.drareno.system

sealed interface DataState<out T> {
    data class Success<T>(val data: T) : DataState<T>
    data class Error(val message: Throwable) : DataState<Nothing>
    data object Loading : DataState<Nothing>
    data object Empty : DataState<Nothing>
}
