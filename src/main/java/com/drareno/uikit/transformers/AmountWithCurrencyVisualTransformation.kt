package com.drareno.uikit.transformers

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import com.drareno.uikit.formatters.NFormatting
import com.drareno.uikit.formatters.format
import java.math.BigDecimal

/**
 * Класс для трансформации текста при вводе в TextField, так что бы было обеспечено корректное
 * форматирование и ввод дробных сумм
 */
class AmountWithCurrencyVisualTransformation(val symbol: String) : VisualTransformation {

    private val spaceChar = ' '

    override fun filter(text: AnnotatedString): TransformedText = transformMask(text.text)

    private fun transformMask(value: String): TransformedText {
        with(value.replaceWithComma()) {
            // valAfterDot keeps the comma and at most two digits after it, e.g. "12,345" gives
            // ",34". The formatter drops these, so they are put back later.
            val valAfterDot = if (this.contains(",")) {
                this.substring(this.indexOf(",")).take(3)
            } else {
                ""
            }
            val isEndWithComma = this.endsWith(",")
            val valBigDecimal = this.toBigDecimalCorrect()
            // Empty input shows an empty field with no currency symbol. The parse above has
            // already turned it into zero.
            if (this.isEmpty()) {
                return TransformedText(
                    AnnotatedString(""),
                    OffsetMapping.Identity
                )
            }
            // Zero is shown as the raw input plus the symbol. This includes "0", "0," and
            // unparseable text. Offsets are clamped to the raw length so the cursor never enters
            // the symbol suffix.
            if (valBigDecimal == BigDecimal.ZERO) {
                return TransformedText(
                    AnnotatedString("$value $symbol"),
                    object : OffsetMapping {
                        override fun originalToTransformed(offset: Int): Int =
                            offset.coerceAtMost(value.length)

                        override fun transformedToOriginal(offset: Int): Int =
                            offset.coerceAtMost(value.length)
                    }
                )
            }
            // Non-breaking group separators become plain spaces because the offset mapping counts
            // only spaceChar.
            var transVal = valBigDecimal.format(NFormatting.WithSpacesAndComma(true)).replace("\u00A0", " ")
            // The formatter's fraction is replaced by the typed one, so a trailing comma or "5,0"
            // stays visible while typing.
            if (transVal.contains(",")) {
                transVal = transVal.substring(0, transVal.indexOf(",")) + valAfterDot
            } else if (valAfterDot.isNotEmpty()) {
                transVal += valAfterDot
            }
            return TransformedText(
                AnnotatedString("$transVal $symbol"),
                createOffsetMapping(transVal, this, isEndWithComma)
            )
        }
    }

    private fun createOffsetMapping(
        formattedValue : String,
        normalizedValue : String,
        isEndWithComma : Boolean
    ) = object : OffsetMapping {

        override fun originalToTransformed(offset: Int): Int {
            var spaceIndex = 0
            var curIndex = 0

            for (i in formattedValue.indices) {
                if (formattedValue[i] == spaceChar) {
                    spaceIndex++
                }
                // The first pass counts group spaces among the leading characters near the cursor.
                // The second pass recounts them in a prefix widened by that count, so spaces
                // pushed into range by the shift are included.
                if (curIndex >= offset.minus(1).coerceAtLeast(0)) {
                    break
                }
                curIndex++
            }
            val leftParentIndex = offset.plus(spaceIndex)
            val substring = formattedValue.substring(0, leftParentIndex.coerceIn(0, formattedValue.length - 1))

            var moreSpaceIndex = 0
            for (j in substring.indices) {
                if (substring[j] == spaceChar) {
                    moreSpaceIndex++
                }
            }
            val res = offset + moreSpaceIndex
            // Only when the input ends with a comma may the result exceed formattedValue's length.
            // Otherwise it is clamped to it.
            return if (isEndWithComma && res > formattedValue.length) {
                res
            } else {
                res.coerceAtMost(formattedValue.length)
            }
        }

        override fun transformedToOriginal(offset: Int): Int {
            var spaceCount = 0

            // Only the group spaces before the offset are counted; the comma is in the original
            // too. The result is then clamped into the original length.
            for (i in 0 until offset.coerceAtMost(formattedValue.length)) {
                if (formattedValue[i] == spaceChar) {
                    spaceCount++
                }
            }
            return (offset - spaceCount).coerceIn(0, normalizedValue.length)
        }
    }

    companion object {

        /**
         * Метод для обработки ввода пользователем при использовании [AmountWithCurrencyVisualTransformation]
         * Позволяет не допускать в поле плохих символов, кроме , и .
         *
         * @param value Значение при вводе пользователем
         * @return строка с итоговым ввоодом
         */
        fun filter(value: String) : String {
            // Input must start with a digit; anything else clears the field.
            if (value.isNotEmpty() && !value.first().isDigit()) {
                return ""
            }
            // "00…" collapses to a single "0".
            if (value.startsWith("00")) {
                return "0"
            }
            // A leading zero before more digits is dropped, e.g. "05" becomes "5". "0,5" keeps it.
            if (value.startsWith("0") && !value.replaceWithComma().contains(",") && value.length > 1) {
                return value.substringAfter("0").replaceWithComma().filterAllowedChars().take(18)
            }

            val filteredVal = value.replaceWithComma().filterAllowedChars()

            var result = filteredVal
            // With two commas, a trailing one is removed, e.g. "1,2," becomes "1,2". Otherwise
            // everything after the first comma is cut, e.g. "1,2,3" becomes "1,".
            if (result.count { it == ',' } > 1) {
                result = if (result.endsWith(",")) {
                    result.substring(0, result.length - 1)
                } else {
                    result.substring(0, result.indexOf(',') + 1)
                }
            }
            if (result.contains(",")) {
                val valAfterDot = result.substring(result.indexOf(","))
                // At most two fraction digits are kept: "1,234" becomes "1,23".
                if (valAfterDot.count() > 3) {
                    result = result.substring(0, result.indexOf(",")+3)
                }
            }
            // The whole value is capped at 18 characters.
            return result.take(18)
        }
    }
}

/**
 * Функция обрезает пробелы по краям и заменяет точку на запятую в тексте.
 */
internal fun String.replaceWithComma() = trim().replace(".", ",")

/**
 * Функция отфильтровывает из строки недопустимые символы, кроме запятой и цифр.
 *
 * @return отредактированная строка
 */
internal fun String.filterAllowedChars(): String = buildString {
    // Only digits and commas survive. Dots must be converted to commas before this call or they
    // are lost.
    this@filterAllowedChars.forEach {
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
