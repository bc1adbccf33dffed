package com.drareno.uikit

class AnimatedTransition(
    private val screen: Screen,
    val screenState: ScreenState,
    private val onComplete: () -> Unit,
) {

    companion object {

        /**
         * This is a background transition whose completion does nothing beyond logging.
         */
        fun inBackground(screen: Screen): AnimatedTransition =
            AnimatedTransition(
                screen = screen,
                screenState = ScreenState.Background,
                onComplete = { }
            )
    }

    private var isConsumed = false

    init {
        logNavigation(screen, screenState, "created")
    }

    internal fun isConsumed(): Boolean = isConsumed

    /**
     * Only the first call marks this consumed and returns a state whose complete() runs
     * onComplete. Later calls get a state that only logs.
     */
    internal fun waitingForCompilation(): CompletableState {
        if (!isConsumed) {
            isConsumed = true
            return object : CompletableState {
                /**
                 * The id joins the screen and state strings without a separator.
                 */
                override fun id(): String = "$screen$screenState"

                override fun complete() {
                    logNavigation(screen, screenState, "finished")
                    onComplete()
                }

                override val state: ScreenState = screenState
            }
        } else {
            return object : CompletableState {
                override fun id(): String = "$screen$screenState"

                override fun complete() {
                    logNavigation(screen, screenState, "finished - already consumed")
                }

                override val state: ScreenState = screenState
            }
        }
    }
}
