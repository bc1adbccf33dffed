package com.drareno.uikit.mvi

import com.drareno.uikit.Screen

/**
 * Экран с MVI-движком, работа которого привязана к скоупу экрана:
 * движок запускается при открытии экрана и останавливается при его закрытии.
 */
public abstract class MVIScreen<State, Action, Effect>(
  initialState: State,
  reducer: MviReducer<State, Action, Effect>,
  middleware: MviMiddleware<Action, Effect>,
) : Screen(),
  MviEngine<State, Action, Effect> by MviEngineImpl(
    initialState,
    null,
    reducer,
    middleware,
  ) {

  /**
   * The engine starts only after base opening finishes and stops before base closing begins, so it
   * runs only while the screen is open.
   */
  override fun onOpening() {
    super.onOpening()
    screenScope.startEngine()
  }

  override fun onClosing() {
    stopEngine()
    super.onClosing()
  }
}
