package com.drareno.uikit.mvi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

public interface MviEngine<State, Action, Effect> {

  public val state: StateFlow<State>

  /**
   * Обработка действий
   * @param [action] вызов действия
   */
  public operator fun invoke(action: Action)

  /**
   * Запуск движка в данном скоупе
   */
  public fun CoroutineScope.startEngine()

  /**
   * Останавливает движок
   */
  public fun stopEngine()
}
