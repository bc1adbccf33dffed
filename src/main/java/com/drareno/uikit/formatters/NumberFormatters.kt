package com.drareno.uikit.formatters

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

public object NumberFormatters {

  private const val DECIMAL_FORMAT = "###,##0.00"

  private const val DEFAULT_FORMAT = "###,##0"

  private const val NO_SEPARATOR_FORMAT = "##0.00"

  /**
   * At most two fractional digits with trailing zeros dropped: 2.50 prints one fractional digit,
   * 2.00 prints none.
   */
  private const val TRUNCATE_ZERO_FORMAT = "0.##"

  /**
   * форматирование с разделением разрядов и двумя знаками после запятой
   */
  public val decimalFormatter: DecimalFormat

  /**
   * форматирование целой части с разделением разрядов
   */
  public val simpleFormatter: DecimalFormat

  /**
   * форматирование дробной части не более чем с двумя знаками после запятой
   */
  public val truncateZeroFormatter: DecimalFormat

  /**
   * форматирование без пробелов
   */
  public val noSeparatorFormatter: DecimalFormat

  /**
   * Must stay declared above init, because init calls create, which reads this value during object
   * initialization.
   */
  private val locale = Locale.forLanguageTag("ru-RU")

  private val decimalSymbols: DecimalFormatSymbols

  private val simpleSymbols: DecimalFormatSymbols

  /**
   * Создание форматтера по [pattern]
   */
  private fun create(pattern: String): DecimalFormat = NumberFormat.getInstance(locale).run {
    this as DecimalFormat
    applyPattern(pattern)
    this
  }

  init {
    decimalFormatter = create(DECIMAL_FORMAT)
    simpleFormatter = create(DEFAULT_FORMAT)
    truncateZeroFormatter = create(TRUNCATE_ZERO_FORMAT)
    noSeparatorFormatter = create(NO_SEPARATOR_FORMAT)
    simpleSymbols = simpleFormatter.decimalFormatSymbols
    simpleSymbols.groupingSeparator = ' '
    simpleSymbols.decimalSeparator = '.'
    decimalSymbols = decimalFormatter.decimalFormatSymbols
    decimalSymbols.groupingSeparator = ' '
    decimalSymbols.decimalSeparator = '.'
  }
}
