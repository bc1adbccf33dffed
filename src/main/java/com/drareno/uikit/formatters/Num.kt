/*
 * Formats BigDecimal values by matching an NFormatting variant to one of the shared
 * NumberFormatters patterns, first rescaling the number as that variant needs. The comma and
 * no-space variants round up to two decimals via defaultScale, and the Double, Int and Long
 * helpers convert values for format.
 */
package com.drareno.uikit.formatters

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Форматирование
 * @param formatType тип форматирования
 */

public fun BigDecimal.format(formatType: NFormatting): String {
  return when (formatType) {
    is NFormatting.WithSpacesAndComma -> {
      if (this.isInt()&& formatType.dropZeros) {
        NumberFormatters.simpleFormatter.format(this.defaultScale())
      } else {
        NumberFormatters.decimalFormatter.format(this.defaultScale())
      }
    }
    NFormatting.WithoutSpaces -> {
      NumberFormatters.noSeparatorFormatter.format(this.defaultScale())
    }
    NFormatting.MultiplyBy100 -> {
      NumberFormatters.truncateZeroFormatter
        .format(
          this.multiply(BigDecimal(100))
            .setScale(0, RoundingMode.CEILING),
        )
    }
    NFormatting.WithoutFractional -> {
      NumberFormatters.simpleFormatter.format(this.setScale(0, RoundingMode.DOWN))
    }
    NFormatting.TrimTrailingZeros -> {
      NumberFormatters.truncateZeroFormatter.format(this)
    }
  }
}

/**
 * For example, 5 becomes 5.00 and matches, but 5.001 rounds up to 5.01 and does not.
 */
private fun BigDecimal.isInt() = this.defaultScale().toString().contains(".00")

private fun BigDecimal.defaultScale() = this.setScale(2, RoundingMode.CEILING)

public fun Double.toBigDecimal(): BigDecimal = BigDecimal.valueOf(this)

public fun Int.toBigDecimal(): BigDecimal = BigDecimal.valueOf(this.toLong())

public fun Long.toBigDecimal(): BigDecimal = BigDecimal.valueOf(this)
