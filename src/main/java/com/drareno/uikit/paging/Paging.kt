package com.drareno.uikit.paging

import kotlinx.coroutines.yield

/**
 * Pagination engine.
 *
 * Owns nothing but the loading mechanics:
 *  - per-page request dispatch through [loadItems],
 *  - in-flight page tracking so concurrent [requestPage] calls never duplicate
 *    a source call for the same page,
 *  - error forwarding through [ResultHandler.onFailure],
 *  - snapshot updates through [ResultHandler.onItemsUpdated].
 *
 * Does *not* run its own coroutines: every [requestPage] call is a suspending
 * function driven by the caller's scope. Items in the loaded result
 * are pushed through as [PageItem.Data]; when a page is full (`size >=
 * pageSize`), the snapshot handed to the handler ends with a
 * trailing [PageItem.LoadMore] whose `loadNextPage()` triggers the next
 * [requestPage] call. The marker is never kept in the accumulated items.
 *
 * Requesting [initialPage] clears the items accumulated so far.
 *
 * @param T the item payload type carried by [PageItem.Data].
 * @param handler pluggable hook for snapshot pushes and error forwarding.
 * @param loadItems suspending factory producing a single page's items.
 * @param initialPage first page index requested for a fresh feed.
 * @param pageSize result size from which a load-more marker is emitted
 *   after each result.
 */
class Paging<T>(
    private var handler: ResultHandler<T>,
    private val loadItems: suspend (page: Int) -> List<T>,
    private val initialPage: Int,
    private val pageSize: Int,
) {

    private var currentItems: List<PageItem<T>> = emptyList()
    private var requestedPages: Set<Int> = emptySet()

    suspend fun requestPage(page: Int) {
        // Skips only while the same page is in flight. The finally block removes it, so a finished
        // page can be requested again and its items are appended a second time.
        if (page in requestedPages) return

        // Cleared before loading, so if the initial page then fails, the feed stays empty.
        if (page == initialPage) {
            currentItems = emptyList()
        }

        val items: List<PageItem<T>> = try {
            // Added inside the try so the finally block always removes it, even when a yield
            // throws.
            requestedPages = requestedPages + page
            // Cancellation at either yield is caught below as well and goes to onFailure instead
            // of propagating.
            yield()

            loadItems(page)
                .map { PageItem.Data(it) }
                .also { yield() }
        } catch (t: Throwable) {
            handler.onFailure(t)
            return
        } finally {
            requestedPages = requestedPages - page
        }

        // With pageSize 20, a 20-item page gives 21 snapshot entries ending in LoadMore, while 19
        // items give no marker and end paging.
        val itemWithLoadMore =
            if (items.size < pageSize) items
            else items + PageItem.LoadMore {
                requestPage(page + 1)
            }

        // The snapshot carries the marker, but the stored list gets only the data rows, so older
        // markers never pile up.
        handler.onItemsUpdated(currentItems + itemWithLoadMore)
        currentItems = currentItems + items
    }

    interface ResultHandler<T> {
        fun onItemsUpdated(items: List<PageItem<T>>)
        fun onFailure(error: Throwable)
    }

    /** Item slot in a snapshot — either a real [Data] row or the load-more marker. */
    sealed interface PageItem<out T> {
        data class Data<out T>(val item: T) : PageItem<T>

        /**
         * Not a data class, so two markers are equal only if they are the same instance.
         */
        class LoadMore(private val loadNext: suspend () -> Unit) : PageItem<Nothing> {
            suspend fun loadNextPage() = loadNext()
        }
    }

}
