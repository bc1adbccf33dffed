/*
 * Title-cases a lower-case first character using the default locale and appends the rest
 * unchanged; an empty string is returned as is.
 */
package com.drareno.uikit.extension

import java.util.Locale

public fun String.capitalize(): String {
  if (this.length > 0) {
    return buildString {
        append(
          this@capitalize.get(0)
          .run {
          if (isLowerCase())
          titlecase(Locale.getDefault())
          else
          toString()
          }
          )
          append(this@capitalize.substring(1))
          }
  }
  else {
    return this
  }
}
