/*
 * Renders text in which each run of letters is a tappable word, and reports a tapped word together
 * with the sentence around it. The public composable builds an annotated copy of the text with
 * toClickable. The private one maps a tap to a character offset through the last text layout. The
 * click handler then finds the word annotation at that offset and passes its range to
 * getClickedWordAndSentence. After a report, the text is rebuilt from the plain string with the
 * word semi-bold and, optionally, the sentence underlined.
 */
package com.drareno.uikit.controls

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow

/**
 * Tag shared by the annotations pushed in toClickable and the lookup in the click handler, so both
 * must use the same value.
 */
private const val TAG = "word"
/**
 * These characters, plus a comma, are trimmed from the end of a tapped word before only its
 * letters are kept.
 */
private val dots = setOf('.', '!', '?', ' ', '\'', '"', '\n')

@Composable
fun ClickableText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    softWrap: Boolean = true,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    underlineClickedSentence: Boolean = false,
    onTextLayout: (TextLayoutResult) -> Unit = {},
    onWordSelected: (word: String, sentence: String) -> Unit,
) {
    // Keyed on text, so a new string starts with no highlight. Each accepted tap replaces the
    // value.
    val interactionText = remember(text) { mutableStateOf(text.toClickable()) }

    ClickableText(
        string = interactionText.value,
        modifier = modifier,
        style = style,
        softWrap = softWrap,
        overflow = overflow,
        maxLines = maxLines,
        onTextLayout = onTextLayout,
        onClick = remember(interactionText, text, onWordSelected, underlineClickedSentence) {
            { pos: Int ->
                val clickedAnnotation = interactionText.value
                    .getStringAnnotations(TAG, pos, pos).firstOrNull()

                // Taps on characters outside any word annotation, such as spaces or punctuation,
                // find nothing and are ignored.
                if (clickedAnnotation != null) {
                    val (word, sentence) = getClickedWordAndSentence(
                        text = text,
                        start = clickedAnnotation.start,
                        wordEnd = clickedAnnotation.end
                    )

                    // A word left with no letters after trimming is neither reported nor
                    // highlighted.
                    if (word.isNotEmpty()) {
                        onWordSelected(word, sentence.value)
                        // underline the sentence (if requested) and embolden the clicked word.
                        // Rebuilding from the plain text drops the previous highlight, so only the
                        // latest selection is styled.
                        interactionText.value = text.toClickable(
                            SpanSelection(
                                SpanStyle(textDecoration = if (underlineClickedSentence) TextDecoration.Underline else null),
                                sentence.start,
                                sentence.end
                            ),
                            SpanSelection(
                                SpanStyle(fontWeight = FontWeight.SemiBold),
                                clickedAnnotation.start,
                                clickedAnnotation.end
                            )
                        )
                    }

                }
            }
        })
}

@Composable
private fun ClickableText(
    string: AnnotatedString,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    softWrap: Boolean = true,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    onTextLayout: (TextLayoutResult) -> Unit = {},
    onClick: (Int) -> Unit,
) {
    // Holds the most recent layout. Until the first layout arrives, taps are dropped because no
    // offset can be computed.
    val layoutResult = remember {
        mutableStateOf<TextLayoutResult?>(null)
    }
    // Keyed on onClick so the gesture detector restarts with the current handler rather than a
    // stale one.
    val pressIndicator = Modifier.pointerInput(onClick) {
        detectTapGestures { pos ->
            layoutResult.value?.let { layoutResult ->
                onClick(layoutResult.getOffsetForPosition(pos))
            }
        }
    }

    Text(
        text = string,
        modifier = modifier.then(pressIndicator),
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        onTextLayout = remember(onTextLayout) {
            { t: TextLayoutResult ->
                onTextLayout(t)
                // Stored after the caller's callback so the tap detector always maps positions
                // against the layout on screen.
                layoutResult.value = t
            }
        },
        style = style
    )
}

private fun getClickedWordAndSentence(
    text: String,
    start: Int,
    wordEnd: Int
): Pair<String, SelectedSentence> {
    try {
        //localize word
        var end = wordEnd
        val word = text.substring(start, end)
        val trimmable = text.substring(start, end)
        // Folding from the right, the first character that is not a trim character fixes the kept
        // prefix. For "go," the result is "go", then the filter drops any non-letters.
        val pureWord = trimmable.foldRight("") { char, acc ->
            when {
                acc.isNotEmpty() -> acc
                dots.contains(char) || char == ',' -> ""
                else -> trimmable.substring(0, trimmable.lastIndexOf(char) + 1)
            }
        }.filter { it.isLetter() }

        //localise sentence around the word
        val beforeWord = text.substring(0, start)
        val afterWord = text.substring(end)
        // Example: in "Hi there. Go home now." a tap on "home" (start 13, end 17) finds the '.' at
        // 8, so sentenceStart is 9. findEndOfSentence on " now." returns 5, so end is 22.
        var sentenceStart = beforeWord.indexOfLast { it == '\n' || it == '.' }.inc()
        end = if (word.endsWith('.')) end else end + afterWord.findEndOfSentence()
        sentenceStart = if (sentenceStart != -1) sentenceStart else 0
        end = if (end != -1) end else text.length
        // Only the returned text is trimmed. The start and end stay untrimmed, so the underline
        // can include a leading space.
        val sentence = text.substring(sentenceStart, end).trim()
        return pureWord to SelectedSentence(sentence, sentenceStart, end)
    } catch (e: Exception) {
        throw e
    }
}

fun String.toSentences() {
    var text = this
    val sentences = mutableListOf<String>()
    while (text.isNotEmpty()) {
        // For non-empty text this returns at least 1, so each pass shortens the string and the
        // loop ends.
        val end = text.findEndOfSentence()
        val sentence = text.substring(0, end)
        sentences.add(sentence)
        text = text.substring(end)
    }
}

private fun String.toClickable(
    vararg styles: SpanSelection,
): AnnotatedString {
    val allWithEmbedded = AnnotatedString.Builder()
    var wordsInSentence = this
    while (wordsInSentence.isNotEmpty()) {
        // One non-letter is copied per pass, then a possibly empty letter run is annotated. For
        // "a, b" this yields "a", ",", "", " ", "b", so the output matches the input character for
        // character.
        if (wordsInSentence.first().isLetter().not()) {
            allWithEmbedded.append(wordsInSentence.first())
            wordsInSentence = wordsInSentence.drop(1)
        }
        val nonLetterStart = wordsInSentence.indexOfFirst { !it.isLetter() }
        val word = if (nonLetterStart == -1) {
            wordsInSentence
        } else {
            wordsInSentence.substring(0, nonLetterStart)
        }
        allWithEmbedded.pushStringAnnotation(TAG, word)
        allWithEmbedded.append(word)
        allWithEmbedded.pop()
        wordsInSentence = when (nonLetterStart) {
            -1 -> ""
            else -> wordsInSentence.substring(nonLetterStart)
        }
    }

    //apply styles
    styles.forEach {
        // Offsets refer to the plain text and stay valid because the built string has identical
        // characters.
        allWithEmbedded.addStyle(
            it.style, it.start, it.end
        )
    }

    return allWithEmbedded.toAnnotatedString()
}

private fun String.findEndOfSentence(): Int {
    indices.forEach {
        if (this[it] == '\n') {
            return (it + 1)
        }
        if (this[it] == '.') {
            return (it + 1)
        }
        // '?' or '!' ends a sentence only when followed by a space or newline, and the returned
        // end excludes that following character.
        if (listOf<Char>('?', '!').contains(this[it])) {
            if (getOrNull(it.inc()) != null) {
                if (this[it.inc()] == '\n' || this[it.inc()] == ' ') {
                    return (it.inc())
                }
            }
        }
    }
    // With no terminator, the sentence runs to the end of the string.
    return this.length
}
