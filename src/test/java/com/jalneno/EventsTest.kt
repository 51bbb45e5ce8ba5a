/*
 * Robolectric tests that drive MainActivity through its tabs and through notification intents,
 * then check event lists, event and group details, likes, agency carousels, search and the city
 * filter against the stub server's data. `start` launches each new activity over the previous one
 * and keeps the covered controllers, and `closeActivities` destroys them after every test.
 * `screen` finds the fragment on top of the visible tab, `await` polls until that fragment has the
 * wanted type and a ready view, and `RecyclerView.click` scrolls row by row until a row shows the
 * given text. Tests change server records before or during a run and then wait for the screens to
 * show the change.
 */
package com.jalneno

import android.content.Intent
import android.os.Looper
import java.time.Duration
import androidx.recyclerview.widget.LinearLayoutManager
import org.robolectric.android.controller.ActivityController
import android.provider.CalendarContract
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.jalneno.stubserver.int
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.fragment.AgenciesFragment
import com.jalneno.ui.fragment.AgencyDetailFragment
import com.jalneno.ui.fragment.EventDetailFragment
import com.jalneno.ui.fragment.EventGroupDetailFragment
import com.jalneno.ui.fragment.EventsFragment
import com.jalneno.ui.fragment.HomeFragment
import com.jalneno.ui.fragment.LocationFilterFragment
import com.jalneno.ui.fragment.SearchFilteredFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class EventsTest : AppTest() {

    /**
     * Controller of the activity in front, assigned only by `start`, so every test calls `start`
     * or `openFromPush` before reading `activity`.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter with no cached value, so after a second `start` it returns the new activity rather
     * than the covered one.
     */
    private val activity get() = controller.get()

    /**
     * Controllers covered by a later `start`, left paused and stopped until `closeActivities`
     * destroys them.
     */
    private val stopped = mutableListOf<ActivityController<MainActivity>>()

    /** A new MainActivity covers the one before, which stops as it would on a device. */
    private fun start(intent: Intent? = null) {
        // Only the first call in a test finds no controller; later calls stop the one in front, so
        // two `openFromPush` calls leave the first activity stopped but not destroyed.
        if (::controller.isInitialized) stopped += controller.pause().stop()
        controller = launchMain(intent)
    }

    /** Screens of a test must not stay subscribed to the bus in the next one. */
    @After
    fun closeActivities() {
        // Covered controllers are already paused and stopped, so they go straight to destroy,
        // while the one in front goes through pause and stop first to keep the lifecycle order.
        stopped.forEach { it.destroy() }
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // Runs the work posted during destroy before the next test begins.
        idle()
    }

    /** The screen on top of the visible tab. */
    private fun screen(): Fragment? = activity.supportFragmentManager.fragments
        .firstOrNull { it is NavHostFragment && it.isVisible }?.childFragmentManager?.primaryNavigationFragment

    /**
     * Polls under the fragment's class name until the top screen is a `T` with a view that passes
     * `ready`; the default accepts any view, so `await<HomeFragment>()` only waits for the screen
     * itself.
     */
    private inline fun <reified T : Fragment> await(crossinline ready: (View) -> Boolean = { true }): T {
        // `as? T` and `?.` turn a different fragment or a missing view into null, and `== true`
        // makes null count as not ready instead of throwing.
        waitUntil(T::class.java.simpleName) { (screen() as? T)?.view?.let(ready) == true }
        return screen() as T
    }

    private fun View.texts() = visibleTexts(this)
    private fun View.list(id: Int) = findViewById<RecyclerView>(id)
    /**
     * Scrolls each position into view and idles so the list binds a holder; it skips positions
     * that still have no holder and clicks the first row whose visible texts include `text` as a
     * whole entry.
     */
    private fun RecyclerView.click(text: String) {
        for (i in 0 until adapter!!.itemCount) {
            scrollToPosition(i); idle()
            val holder = findViewHolderForAdapterPosition(i) ?: continue
            if (text in visibleTexts(holder.itemView)) { holder.itemView.performClick(); idle(); return }
        }
        // Reached when no bound row shows the text, and also at once when the adapter is empty.
        throw AssertionError("no item $text")
    }

    /**
     * Setting `selectedItemId` acts like a tap; setting the tab that is already selected counts as
     * a reselection, which the scroll-back check in the first test depends on.
     */
    private fun tab(id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        idle()
    }

    /**
     * Returns the RecyclerView object itself, so callers can keep it and keep seeing the rows that
     * later pages or refreshes add.
     */
    private fun eventsList(): RecyclerView {
        tab(R.id.events)
        val events = await<EventsFragment> { (it.list(R.id.recycler_event_list_events).adapter?.itemCount ?: 0) > 0 }
        return events.requireView().list(R.id.recycler_event_list_events)
    }

    /**
     * The event id goes into the intent as a string, and `start` covers any activity that is
     * already running.
     */
    private fun openFromPush(eventId: String, isGroup: Boolean = false) = start(
        Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("fromNotification", true).putExtra("eventId", eventId).putExtra("isGroup", isGroup)
    )

    /**
     * `await` treats a detail screen as ready only once this container is visible.
     */
    private fun detailLoaded(v: View) = v.findViewById<View>(R.id.information_container).visibility == View.VISIBLE

    /** Bruno's likes (he has none in the seed). */
    private fun likes() = server.list("event_likes").map { it.asJsonObject.int("user_id") to it.asJsonObject.int("event_id") }
        .filter { it.first == 2 }

    /**
     * The list first holds 5 events, and the scroll listener loads 3 more, giving 8. Adding event
     * 120 and refreshing gives 9. After the tab is tapped again, the new event is the row at the
     * top.
     */
    @Test
    fun eventsTabPagesRefreshesAndScrollsBack() {
        start()
        val list = eventsList()
        // page 1 (5 events), then page 2 asked by the scroll listener (3 more)
        waitUntil("page 2") { list.adapter!!.itemCount == 8 }
        // Added straight to the server's records, so it can only appear through a new request.
        server.list("events").add(JsonObject().apply {
            addProperty("id", 120); addProperty("name", "Show Novo"); addProperty("date_event_start", "2027-01-01 20:00:00")
            addProperty("place", "Arena"); addProperty("city", "Curitiba"); addProperty("is_group", false)
        })
        // The refresh listener sits in the private field `mListener`, so reflection reads it;
        // calling `onRefresh` directly fires the reload with no swipe gesture.
        val swipe = screen()!!.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_event_list)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // 9 is the 8 rows loaded before plus the event added above.
        waitUntil("refresh") { list.adapter!!.itemCount == 9 }
        // Scrolls to the last row so that row 0 is off screen before the tab is tapped again.
        list.scrollToPosition(8); idle()
        tab(R.id.events) // tap the tab again
        waitUntil("back at top") {
            // Moves the main looper's clock on by 100 ms on each poll so the smooth scroll can
            // advance between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            (list.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
        }
        assertTrue("Show Novo" in visibleTexts(list.findViewHolderForAdapterPosition(0)!!.itemView))
    }

    @Test
    fun opensEventsAndGroupsFromEventsAndHome() {
        start()
        eventsList().click("Festival de Verão")
        assertTrue("Festival de Verão" in await<EventDetailFragment>(::detailLoaded).requireView().texts())
        // Back returns to the Events tab, and `eventsList` waits for its rows again before the
        // next click.
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        eventsList().click("Circuito de Teatro")
        // A group screen counts as loaded once one of its sub-events is listed.
        await<EventGroupDetailFragment> { "Peça: O Auto" in it.texts() }
        tab(R.id.home)
        val home = await<HomeFragment> { (it.list(R.id.recycler_event_list_home).adapter?.itemCount ?: 0) > 0 }
        home.requireView().list(R.id.recycler_event_list_home).click("Noite do Samba")
        assertTrue("Noite do Samba" in await<EventDetailFragment>(::detailLoaded).requireView().texts())
    }

    @Test
    fun eventDetailShowsTheServerEventSharesAndAddsToCalendar() {
        openFromPush("101")
        val v = await<EventDetailFragment>(::detailLoaded).requireView()
        // Trims texts before matching, so spaces around a value in the layout don't break the
        // checks.
        val texts = v.texts().map { it.trim() }
        listOf("Festival de Verão", "20/01/2027", "20:00", "Arena Praia", "Av. Beira-Mar, 100", "Três dias de música na praia.", "Sol Produções")
            .forEach { assertTrue("$it in $texts", it in texts) }
        assertTrue(v.findViewById<Button>(R.id.floating_button).isEnabled)
        v.findViewById<View>(R.id.share_button).performClick()
        // `nextStartedActivity` removes the oldest started intent from the queue; here that intent
        // is a chooser, and the share intent is read from its `EXTRA_INTENT`.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Festival de Verão - http"))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/eventos/festival-de-verao"))
        v.findViewById<View>(R.id.add_to_calendar).performClick()
        val calendar = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, calendar.action)
        assertEquals("Festival de Verão", calendar.getStringExtra(CalendarContract.Events.TITLE))
        // Both extras default to 0, so this check fails if either time is missing, as well as when
        // the end does not come after the start.
        assertTrue(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) > calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
    }

    /**
     * Events 106 and 107 are seeded with sales already closed and sales not yet open, and each
     * must show a disabled button with its own label.
     */
    @Test
    fun buyButtonShowsClosedAndNotStartedSales() {
        openFromPush("106")
        var button = await<EventDetailFragment>(::detailLoaded).requireView().findViewById<Button>(R.id.floating_button)
        assertEquals("Vendas encerradas", button.text.toString())
        assertFalse(button.isEnabled)
        // The second push stops the first activity, and `await` reads the new one because
        // `activity` follows `controller`.
        openFromPush("107")
        button = await<EventDetailFragment>(::detailLoaded).requireView().findViewById(R.id.floating_button)
        assertEquals("Vendas a partir de 01/05/2027", button.text.toString())
        assertFalse(button.isEnabled)
    }

    /**
     * `likes` keeps only the rows of user id 2 as (user, event) pairs, so the list must be exactly
     * one pair after a like and empty after an unlike.
     */
    @Test
    fun likesAndUnlikesFromDetailAndGroup() {
        signInAs("bruno@example.com")
        openFromPush("101")
        val like = await<EventDetailFragment>(::detailLoaded).requireView().findViewById<ImageButton>(R.id.like_button)
        like.performClick()
        // The wait also needs the button to be clickable again, so the next click is not made
        // while it is not clickable.
        waitUntil("liked") { likes() == listOf(2 to 101) && like.isClickable }
        // Robolectric's drawable shadow reports which resource the button's current drawable was
        // created from.
        assertEquals(R.drawable.ic_liked_event, shadowOf(like.drawable).createdFromResId)
        like.performClick()
        waitUntil("unliked") { likes().isEmpty() && like.isClickable }
        assertEquals(R.drawable.ic_unliked_event, shadowOf(like.drawable).createdFromResId)
        // A group is liked in the same table under its own id, 103.
        openFromPush("103", isGroup = true)
        await<EventGroupDetailFragment> { "Peça: O Auto" in it.texts() }.requireView()
            .findViewById<View>(R.id.like_button).performClick()
        waitUntil("group liked") { likes() == listOf(2 to 103) }
    }

    @Test
    fun failedLikeLeavesTheButtonUsable() {
        signInAs("bruno@example.com")
        openFromPush("101")
        val like = await<EventDetailFragment>(::detailLoaded).requireView().findViewById<ImageButton>(R.id.like_button)
        // The stub server now answers every request with status 500 until `failAllWith` is set
        // back to null.
        server.failAllWith = 500
        like.performClick()
        waitUntil("error shown") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(like.isClickable)
        server.failAllWith = null
        like.performClick()
        waitUntil("liked") { likes() == listOf(2 to 101) }
    }

    @Test
    fun groupListsItsEventsAndOpensOne() {
        // Gives group 103 one more agency, so its carousel has an item 1 for the final wait to
        // reach.
        server.find("events", 103)!!.getAsJsonArray("agency_ids").add(1)
        openFromPush("103", isGroup = true)
        val v = await<EventGroupDetailFragment> { "Peça: A Volta" in it.texts() }.requireView()
        // The texts are passed as the message, so a failure prints everything the screen showed.
        assertTrue(v.texts().toString(), "01/03/2027 a 05/03/2027" in v.texts())
        v.list(R.id.recycler_event_list).click("Peça: A Volta")
        assertTrue("Drama." in await<EventDetailFragment>(::detailLoaded).requireView().texts().map { it.trim() })

        // Back on the group, its agency carousel runs again
        activity.onBackPressedDispatcher.onBackPressed()
        // Reads `v`, the group view captured before the detail opened, so this passes only if that
        // same view is shown again after back.
        waitUntil("carousel") { v.findViewById<ViewPager2>(R.id.agency_pager).currentItem == 1 }
    }

    @Test
    fun agenciesFromHomeAndFromAnEvent() {
        start()
        val home = await<HomeFragment> { (it.list(R.id.recycler_agency_list).adapter?.itemCount ?: 0) > 0 }
        home.requireView().list(R.id.recycler_agency_list).click("Ver mais")
        // The full agency list must hold exactly 3 rows before one is opened.
        val all = await<AgenciesFragment> { (it.list(R.id.recycler_agencies).adapter?.itemCount ?: 0) == 3 }
        all.requireView().list(R.id.recycler_agencies).click("Teatro Central")
        val texts = await<AgencyDetailFragment> { "Stand-up Comedy" in it.texts() }.requireView().texts()
        assertTrue("Circuito de Teatro" in texts)
        openFromPush("105")
        val event = await<EventDetailFragment>(::detailLoaded).requireView()
        val pager = event.findViewById<ViewPager2>(R.id.agency_pager)
        Thread.sleep(500); idle() // the carousel's first turn
        event.findViewById<View>(R.id.agency_right_arrow).performClick()
        // The arrows change the pager's current item at once, with no waiting.
        assertEquals(1, pager.currentItem)
        event.findViewById<View>(R.id.agency_left_arrow).performClick()
        assertEquals(0, pager.currentItem)
        (pager.getChildAt(0) as RecyclerView).click("Sol Produções")
        await<AgencyDetailFragment> { "Rock na Praça" in it.texts() && "Sol Produções" in it.texts() }

        // Back on the event, its agency carousel runs again
        activity.onBackPressedDispatcher.onBackPressed()
        // `pager` was captured before leaving the event, as with the group view above.
        waitUntil("carousel") { pager.currentItem == 1 }
    }

    @Test
    fun searchFindsByTextAndShowsEmptyState() {
        start()
        eventsList()
        screen()!!.requireView().findViewById<View>(R.id.button_search).performClick(); idle()
        var v = await<SearchFilteredFragment>().requireView()
        // Sets the field's text directly; nothing is searched until the confirm button is pressed.
        v.findViewById<TextView>(R.id.search_input).text = "samba"
        v.findViewById<View>(R.id.button_search_confirm).performClick()
        waitUntil("results") { (v.list(R.id.recycler_search_results).adapter?.itemCount ?: 0) == 1 }
        assertTrue("Noite do Samba" in v.texts())
        v.findViewById<TextView>(R.id.search_input).text = "xyzzy"
        v.findViewById<View>(R.id.button_search_confirm).performClick()
        // A query that matches nothing must show the empty-state view, and the check after it
        // proves that the list is also empty.
        waitUntil("empty state") { v.findViewById<View>(R.id.search_empty).visibility == View.VISIBLE }
        assertEquals(0, v.list(R.id.recycler_search_results).adapter!!.itemCount)
    }

    @Test
    fun cityFilterListsServerCitiesAndFiltersEvents() {
        start()
        val list = eventsList()
        waitUntil("page 2") { list.adapter!!.itemCount == 8 }
        // Opens the filter again on each call; `single()` throws if there is no
        // LocationFilterFragment or more than one.
        fun cities(): ListView {
            screen()!!.requireView().findViewById<View>(R.id.button_city_filter).performClick(); idle()
            val filter = screen()!!.childFragmentManager.fragments.filterIsInstance<LocationFilterFragment>().single()
            return filter.dialog!!.findViewById(R.id.list_locations)
        }
        val cities = cities()
        // The entry for every city comes first, then the cities the server has, in alphabetical
        // order.
        val names = (0 until cities.adapter.count).map { cities.adapter.getItem(it).toString() }
        assertEquals(listOf("Todas as cidades", "Belo Horizonte", "Curitiba", "Florianópolis", "Rio de Janeiro", "São Paulo"), names)
        cities.performItemClick(null, names.indexOf("Rio de Janeiro"), 0); idle()
        // The chosen city has 2 events, so the list shrinks from 8 rows to 2.
        waitUntil("filtered") { list.adapter!!.itemCount == 2 }
        // Scrolls each of the two rows into view so its holder exists before its texts are read.
        val shown = (0 until 2).flatMap { list.scrollToPosition(it); idle(); visibleTexts(list.findViewHolderForAdapterPosition(it)!!.itemView) }
        assertTrue("Noite do Samba" in shown && "Forró Pé de Serra" in shown)
        // Back to every city, the list starts again at page 1 and pages on to page 2
        cities().performItemClick(null, 0, 0); idle()
        waitUntil("every page") { list.adapter!!.itemCount == 8 }
    }

    /**
     * After back leads to Home, the activity is stopped and restarted; Home must stay on top, so
     * the notification's event is not opened a second time.
     */
    @Test
    fun pushNotificationOpensItsEventOnce() {
        openFromPush("102")
        assertTrue("Noite do Samba" in await<EventDetailFragment>(::detailLoaded).requireView().texts())
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        await<HomeFragment>()
        controller.pause().stop().restart().start().resume(); idle() // Home starts again
        assertTrue(screen() is HomeFragment)
    }
}
