package com.drareno.uikit.mvi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Действия копятся в очереди и обрабатываются по одному, пока движок запущен:
 * редьюсер меняет состояние, а эффект выполняется middleware, чьё действие снова
 * попадает в очередь. [initialEffect] выполняется при каждом запуске движка.
 */
public class MviEngineImpl<State, Action, Effect>(
  initialState: State,
  private val initialEffect: Effect?,
  private val reducer: MviReducer<State, Action, Effect>,
  private val middleware: MviMiddleware<Action, Effect>,
) : MviEngine<State, Action, Effect> {

  private val _state = MutableStateFlow(initialState)

  override val state: StateFlow<State> = _state

  private val actions = Channel<Action>(Channel.UNLIMITED)

  private var job: Job? = null

  override fun invoke(action: Action) {
    actions.trySend(action)
  }

  override fun CoroutineScope.startEngine() {
    job?.cancel()
    job = launch {
      initialEffect?.let { launch { runEffect(it) } }
      for (action in actions) {
        val (newState, effect) = reducer.reduce(_state.value, action)
        _state.value = newState
        effect?.let { launch { runEffect(it) } }
      }
    }
  }

  override fun stopEngine() {
    job?.cancel()
    job = null
  }

  private suspend fun runEffect(effect: Effect) {
    middleware.process(effect)?.let { invoke(it) }
  }
}
