package com.drareno.uikit.mvi

/**
 * Middleware: выполняет эффект и возвращает действие с его результатом (или null).
 */
public fun interface MviMiddleware<Action, Effect> {
  public suspend fun process(effect: Effect): Action?
}
