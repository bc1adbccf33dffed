/*
 * Checks plain kit parts without the app: the BigDecimal format variants, the amount field's input
 * filter, its parsing, its grouped display with cursor mapping, and Paging's loading of pages into
 * a list with a load-more marker. Paging runs inside runBlocking with a gate that holds the first
 * page's load open, so a duplicate request can be made while that load is in flight.
 */
package com.drareno.uikit

import androidx.compose.ui.text.AnnotatedString
import com.drareno.uikit.formatters.NFormatting
import com.drareno.uikit.formatters.format
import com.drareno.uikit.paging.Paging
import com.drareno.uikit.paging.Paging.PageItem
import com.drareno.uikit.transformers.AmountWithCurrencyVisualTransformation
import com.drareno.uikit.transformers.toBigDecimalCorrect
import com.drareno.uikit.transformers.toBigDecimalCorrectOrNull
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigDecimal

/** The kit's plain parts: number formatters, the amount field's transformation and paging. */
class PartsTest {
    /**
     * Grouping separator that the spaced variants are expected to use.
     */
    private val nbsp = '\u00A0'

    @Test
    fun formattersGroupRoundAndTrimAsTheirVariantsSay() {
        fun f(v: String, type: NFormatting) = BigDecimal(v).format(type)
        // Thousands are grouped, with a comma before two decimals; the asserted fractions are
        // rounded up, .891 to ,90 and .001 to ,01.
        assertEquals("1${nbsp}234${nbsp}567,90", f("1234567.891", NFormatting.WithSpacesAndComma()))
        assertEquals("5", f("5", NFormatting.WithSpacesAndComma(dropZeros = true)))
        assertEquals("5,01", f("5.001", NFormatting.WithSpacesAndComma(dropZeros = true)))
        assertEquals("1234,50", f("1234.5", NFormatting.WithoutSpaces))
        // 0.1234 becomes 12.34 and is shown as 13, again rounded up.
        assertEquals("13", f("0.1234", NFormatting.MultiplyBy100))
        assertEquals("1${nbsp}234", f("1234.9", NFormatting.WithoutFractional))
        // Without the fraction the digits are cut toward zero: 1234.9 gives 1 234 and -2.7 gives
        // -2.
        assertEquals("-2", f("-2.7", NFormatting.WithoutFractional))
        assertEquals("2,5", f("2.50", NFormatting.TrimTrailingZeros))
        assertEquals("2", f("2.00", NFormatting.TrimTrailingZeros))
    }

    @Test
    fun amountInputIsFilteredAndParsed() {
        // Non-digits are dropped, a dot becomes a comma, at most two decimals are kept and the
        // whole part stops at 18 digits.
        val cases = mapOf(
            "a1" to "", "007" to "0", "05" to "5", "0,5" to "0,5", "1.5" to "1,5", "1a2" to "12",
            "1,2," to "1,2", "1,2,3" to "1,", "1,234" to "1,23", "1".repeat(25) to "1".repeat(18),
            "0-5" to "5", "0" + "1".repeat(25) to "1".repeat(18),
        )
        // The typed string is the assertion message, so a failure names its case.
        cases.forEach { (typed, kept) -> assertEquals(typed, kept, AmountWithCurrencyVisualTransformation.filter(typed)) }
        // Spaces are removed and the comma is read as the decimal point; unparseable text or null
        // gives zero, while the OrNull variant gives null.
        assertEquals(BigDecimal("1234.5"), "1 234,5".toBigDecimalCorrect())
        assertEquals(BigDecimal.ZERO, "abc".toBigDecimalCorrect())
        assertEquals(BigDecimal.ZERO, null.toBigDecimalCorrect())
        assertNull("abc".toBigDecimalCorrectOrNull())
    }

    @Test
    fun amountIsShownGroupedWithTheCurrencyAndTheCursorSkipsTheSpaces() {
        val t = AmountWithCurrencyVisualTransformation("₽")
        fun show(v: String) = t.filter(AnnotatedString(v))
        assertEquals("", show("").text.text)
        // A trailing comma is kept, and the currency follows after a space.
        assertEquals("0, ₽", show("0,").text.text)
        assertEquals("1 234 567 ₽", show("1234567").text.text)
        assertEquals("1 234,5 ₽", show("1234,5").text.text)
        val mapping = show("1234").offsetMapping
        // 1234 shows as 1 234 ₽: offset 4, the end of the digits, maps to 5 because one space was
        // inserted, and 5 maps back to 4.
        assertEquals(5, mapping.originalToTransformed(4))
        assertEquals(4, mapping.transformedToOriginal(5))
        // A tap between the first digits, and at the end past the comma.
        assertEquals(1, mapping.transformedToOriginal(1))
        // In 1 234,5 ₽, transformed offset 7 is just after the 5, which is original offset 6.
        assertEquals(6, show("1234,5").offsetMapping.transformedToOriginal(7))
    }

    @Test
    fun pagingAppendsFullPagesWithALoadMoreMarkerAndReportsFailures() = runBlocking {
        var snapshot: List<PageItem<Int>> = emptyList()
        val failures = mutableListOf<Throwable>()
        val calls = mutableListOf<Int>()
        val gate = CompletableDeferred<Unit>()
        var failNext = false
        val paging = Paging(object : Paging.ResultHandler<Int> {
            override fun onItemsUpdated(items: List<PageItem<Int>>) { snapshot = items }
            override fun onFailure(error: Throwable) { failures += error }
        }, { page ->
            calls += page
            // Page 0 waits on the gate, so its first load stays in flight until the test releases
            // it.
            if (page == 0) gate.await()
            if (failNext) error("offline")
            // Page 1 returns a single item, fewer than the page size of 2; every other page
            // returns two, page*10 and page*10+1.
            if (page == 1) listOf(20) else List(2) { page * 10 + it }
        }, initialPage = 0, pageSize = 2)
        fun data() = snapshot.filterIsInstance<PageItem.Data<Int>>().map { it.item }

        val first = launch { paging.requestPage(0) }
        // Runs the launched request up to its wait on the gate.
        yield()
        paging.requestPage(0) // already loading: no second call
        gate.complete(Unit)
        first.join()
        assertEquals(listOf(0), calls)
        assertEquals(listOf(0, 1), data())
        // A full page ends in LoadMore.
        assertTrue(snapshot.last() is PageItem.LoadMore)

        (snapshot.last() as PageItem.LoadMore).loadNextPage()
        assertEquals(listOf(0, 1, 20), data())
        // Page 1 was short, so no marker follows it.
        assertTrue(snapshot.last() is PageItem.Data)

        failNext = true
        paging.requestPage(2)
        assertEquals("offline", failures.single().message)
        // A failed page goes to onFailure and leaves the list as it was.
        assertEquals(listOf(0, 1, 20), data())

        failNext = false
        paging.requestPage(0)
        // Requesting the initial page again replaces the list instead of appending to it.
        assertEquals(listOf(0, 1), data())
    }
}
