/*
 * Home screen contract: opening an event or a group by id, and loading.
 */
package com.jalneno.view

interface HomeView {
    fun showEventDetail(eventId: String)
    fun showEventGroupDetail(eventId: String)
    fun showLoading()
    fun hideLoading()
}
