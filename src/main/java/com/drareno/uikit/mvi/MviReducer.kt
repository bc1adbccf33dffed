package com.drareno.uikit.mvi

/**
 * Редьюсер: по текущему состоянию и действию возвращает новое состояние
 * и эффект для middleware (или null, если эффекта нет).
 */
public fun interface MviReducer<State, Action, Effect> {
  public fun reduce(state: State, action: Action): Pair<State, Effect?>
}
