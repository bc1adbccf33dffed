/*
 * The action passed to navigate, which defaults to Add.
 */
package com.drareno.uikit

enum class RouterActon {
    Add, Replace,
}
