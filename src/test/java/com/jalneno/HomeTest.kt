/*
 * Robolectric tests of the Home tab. They cover the feed's limits and sections, pull-to-refresh,
 * scrolling back when Home is selected again, the back order across tabs, registration of the
 * device's push token, and the error shown when the server fails. Each test launches its own
 * MainActivity, changes the stub server's state where it needs to, and polls with `waitUntil`.
 */
package com.jalneno

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.core.widget.NestedScrollView
import com.data.DataApplication
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.jalneno.ui.activity.MainActivity
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTest() {

    private fun MainActivity.recycler(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Uses `?.` and an elvis of 0, so a list that is missing or has no adapter counts as not
     * loaded; true once the events list has at least one row.
     */
    private fun MainActivity.homeLoaded() = recycler(R.id.recycler_event_list_home)?.adapter?.itemCount ?: 0 > 0

    @Test
    fun homeFeedShowsBannersEventsAgenciesAndStores() {
        val activity = launchMain().get()
        // Also waits for the store list's adapter, because the store checks below read it.
        waitUntil("home feed") { activity.homeLoaded() && activity.recycler(R.id.recycler_store_list).adapter != null }

        val texts = visibleTexts(activity.window.decorView)
        assertTrue(texts.containsAll(listOf("Festival de Verão", "Noite do Samba", "Circuito de Teatro", "Rock na Praça")))
        // Only four events are listed on Home at most, so a fifth seeded event must be absent.
        assertFalse("four events at most", "Jazz ao Luar" in texts)
        assertFalse("a group's sub-event is not listed", "Peça: O Auto" in texts)
        assertTrue(texts.containsAll(listOf("Sol Produções", "Noite Alta Eventos", "Ver mais")))
        assertTrue(texts.containsAll(listOf("Loja do Festival", "Camisetas Samba")))
        // Exactly two banners are expected.
        assertEquals(2, activity.recycler(R.id.recycler_banner_list).adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.store_see_all_button).visibility)
    }

    @Test
    fun pullToRefreshReloadsAndReselectingHomeScrollsBack() {
        val activity = launchMain().get()
        waitUntil("home feed") { activity.homeLoaded() }

        // Added after the first load, so only the refresh can bring it in.
        server.list("events").add(JsonObject().apply {
            addProperty("id", 200); addProperty("name", "Show Novo"); addProperty("date_event_start", "2026-12-31 23:00:00")
            addProperty("place", "Orla"); addProperty("city", "Salvador"); addProperty("is_group", false)
        })
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // Set by hand because calling `onRefresh` directly shows no spinner; the check after the
        // reload then proves the screen cleared it.
        swipe.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("refreshed list") { "Show Novo" in visibleTexts(activity.window.decorView) }
        assertFalse(swipe.isRefreshing)

        val scroll = activity.findViewById<NestedScrollView>(R.id.scroll_home_container)
        scroll.scrollTo(0, 300)
        // Home is already selected, so this acts as a reselection, which must scroll the feed back
        // to the top.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.performIdentifierAction(R.id.home, 0)
        // `computeScroll` advances the scroller's animation on each poll until it reaches 0.
        waitUntil("scrolled back") { scroll.computeScroll(); scroll.scrollY == 0 }
    }

    @Test
    fun tabsKeepTheirPlaceAndBackReturnsToThePreviousTab() {
        val controller = launchMain()
        val activity = controller.get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)

        // Idles after each tap so the tab change is fully committed before the next step.
        nav.menu.performIdentifierAction(R.id.stores, 0)
        idle()
        nav.menu.performIdentifierAction(R.id.profile, 0)
        idle()
        assertEquals(R.id.profile, nav.selectedItemId)

        // Each back press returns to the tab opened before: Profile goes to Stores, then Stores
        // goes to Home.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.stores, nav.selectedItemId)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.home, nav.selectedItemId)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        // Needs no idle, because `isFinishing` turns true as soon as the activity is finished.
        assertTrue("Back on Home's start closes the app", activity.isFinishing)
    }

    @Test
    fun startRegistersThePushTokenOfTheDevice() {
        launchMain()
        val token = OneSignal.deviceState!!.pushToken
        // The server keeps tokens in its `devices` object, keyed by this install's device id, and
        // the entry must equal the token the SDK reports.
        waitUntil("token on the server") {
            server.state.getAsJsonObject("devices")?.get(DataApplication.prefs.deviceId)?.asString == token
        }
    }

    @Test
    fun serverErrorShowsItsMessageAndStopsLoading() {
        // Set before launch, so the very first requests already receive 503.
        server.failAllWith = 503
        val activity = launchMain().get()
        waitUntil("error dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Falha de comunicação com o Servidor"))
        // The loading placeholder must be gone once the error is shown.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.events_shimmer_layout).visibility)
    }
}
