/*
 * Turns scroll positions into page requests for a list that grows by appending. The subclass loads
 * the page in onLoadMore, and the count growing ends the wait.
 */
package com.jalneno.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page once the list is scrolled within [visibleThreshold] items of its end;
 * pages start at 1 and [resetState] starts them again.
 */
abstract class EndlessRecyclerViewScrollListener(
    private val visibleThreshold: Int,
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    private var currentPage = 1
    private var previousTotalItemCount = 0
    private var loading = true

    /**
     * E.g. threshold 5 and 20 items: the first scroll stores 20 and clears loading; when item 16
     * shows, 16 + 5 > 20 asks for page 2 and waits until the count grows.
     */
    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        // A list that shrank starts over at page 1; only an empty one waits for items before
        // loading more.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1
            previousTotalItemCount = totalItemCount
            loading = totalItemCount == 0
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        if (!loading && lastVisibleItem + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    fun resetState() {
        currentPage = 1
        previousTotalItemCount = 0
        loading = true
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}
