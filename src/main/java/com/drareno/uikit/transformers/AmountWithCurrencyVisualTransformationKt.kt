@file:JvmName("AmountWithCurrencyVisualTransformationKt")

package com.drareno.uikit.transformers

import java.math.BigDecimal

/**
 * Функция обрезает пробелы по краям и заменяет точку на запятую в тексте.
 */
internal fun String.replaceWithComma() = trim().replace(".", ",")

/**
 * Функция отфильтровывает из строки недопустимые символы, кроме запятой и цифр.
 *
 * @return отредактированная строка
 */
internal fun String.fillerAllowedChars(): String = buildString {
    // Only digits and commas survive. Dots must be converted to commas before this call or they
    // are lost.
    this@fillerAllowedChars.forEach {
        if (it.isDigit() || it == ',') {
            append(it)
        }
    }
}

/**
 * Парсит [BigDecimal] из строки (запятая считается десятичным разделителем наравне с точкой).
 *
 * @return [BigDecimal] значение или [BigDecimal.ZERO]
 */
fun String?.toBigDecimalCorrect(): BigDecimal {
    // Unparseable input and a real zero both give ZERO, so callers cannot tell them apart.
    return toBigDecimalCorrectOrNull() ?: BigDecimal.ZERO
}

/**
 * Парсит [BigDecimal] из [String] (запятая считается десятичным разделителем наравне с точкой).
 *
 * @return [BigDecimal] значение или null
 */
fun String?.toBigDecimalCorrectOrNull(): BigDecimal? {
    return try {
        // Whitespace is removed and the comma becomes a dot, so "1 234,5" parses as 1234.5. Empty,
        // null or malformed input yields null.
        BigDecimal(orEmpty().replace(" ", "").replace(",", ".").replace(Regex("\\s"), ""))
    } catch (e : Exception) {
        null
    }
}
