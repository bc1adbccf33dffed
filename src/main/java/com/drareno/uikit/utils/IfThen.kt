package com.drareno.uikit.utils

import androidx.compose.ui.Modifier
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Позволяет применить Modifier только при определенном условии.
 *
 * @param value - переменное по которой происходит условие применения модификатора.
 * @param block - навешиваемый ModifierList.
 * @return перегруженный Modifier
 */
inline fun Modifier.ifThen(value: Boolean, block: Modifier.() -> Modifier): Modifier {
    // When value is false the receiver is returned unchanged and block is never called.
    return if (value) block(this) else this
}

/**
 * Запускает переданные блоки параллельно и ждёт завершения всех.
 */
suspend fun runSimultaneously(vararg block: suspend () -> Unit) = coroutineScope {
    // coroutineScope returns only after every launched block ends. A failure in one cancels the
    // rest and is rethrown.
    block.forEach { launch { it() } }
}
