/*
 * Keeps a parcelable history of bottom navigation entries with no duplicates, where the last entry
 * is the current one.
 */
package com.jalneno.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BottomNavHistory(
    private val backStack : ArrayList<Int> = ArrayList()
) : Parcelable {

    val size : Int get() = backStack.size

    fun isEmpty() : Boolean = backStack.isEmpty()

    fun isNotEmpty() : Boolean = backStack.isNotEmpty()

    // An entry already in the stack is moved to the top.
    fun push(entry : Int){
        if (backStack.contains(entry))
            backStack.remove(entry).also { backStack.add(entry) }
        else
            backStack.add(entry)
    }

    fun pop(exit: Int) {
        backStack.remove(exit)
    }

    /**
     * Throws NoSuchElementException when the history is empty, so callers should check isEmpty
     * first.
     */
    fun current() : Int = backStack.last()

    fun clear() = backStack.clear()

}
