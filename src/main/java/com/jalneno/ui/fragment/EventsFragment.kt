/*
 * Shows a paged, pull-to-refresh list of events and a city filter, backed by EventsPresenter.
 * Pages are requested through the presenter, and responses come back as EventListResponse events
 * on EventBus. They are mapped and returned to the presenter, which then drives this view through
 * the EventsView callbacks (addEventItems, clearList, hideSwipeRefresh). The endless scroll
 * listener asks for the next page as the user scrolls, and resetState restarts paging whenever
 * page 1 is requested again. Selecting an event navigates to a single-event or group screen
 * depending on isGroup.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.data.mapper.EventListMapper
import com.data.model.tickets.Event
import com.data.model.tickets.server.EventListResponse
import com.jalneno.databinding.FragmentEventsBinding
import com.jalneno.extensions.invisible
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.EventsPresenter
import com.jalneno.ui.adapter.EventListAdapter
import com.jalneno.ui.decoration.VerticalSpaceItemDecoration
import com.jalneno.util.EndlessRecyclerViewScrollListener
import com.jalneno.view.EventsView
import androidx.navigation.fragment.findNavController
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

class EventsFragment :
    BaseFragment<FragmentEventsBinding>(showBottomNav = true),
    EventsView,
    EventListAdapter.OnItemClickListener {

    private lateinit var adapter: EventListAdapter
    private val layoutManager by lazy { LinearLayoutManager(context) }
    @Inject
    lateinit var locationFilterFragment: LocationFilterFragment
    @Inject
    lateinit var presenter: EventsPresenter
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Set by the swipe gesture and exposed through getIsRefreshing, so the presenter can tell a
     * refresh from a first load or a paging load; hideSwipeRefresh clears it.
     */
    private var isRefreshing: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first constructor argument (20) and the shared layoutManager configure when
        // onLoadMore fires; each page number it reports is forwarded to the presenter.
        scrollListener = object : EndlessRecyclerViewScrollListener(
            20,
            layoutManager
        ) {
            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int,
                view: RecyclerView
            ) {
                fetchEvents(page)
            }
        }

        presenter.takeView(this)
        locationFilterFragment.fetchLocations()
    }

    override fun getViewBinding(): FragmentEventsBinding {
        return FragmentEventsBinding.inflate(layoutInflater)
    }

    override fun onResume() {
        super.onResume()
        if (!locationFilterFragment.isLoaded()) {
            locationFilterFragment.fetchLocations()
        }
        // The list is rebuilt when the adapter doesn't exist yet or holds no items, so an empty
        // result is fetched again on every resume.
        if (!isLoaded()) {
            scrollListener.resetState()
            showLoading()
            initEventList()
        }
    }

    override fun initEventList() {
        scrollListener.resetState()
        // A fresh empty adapter replaces any previous one, so items from earlier loads are
        // dropped.
        adapter = EventListAdapter(ArrayList(), this)
        binding.recyclerEventListEvents.layoutManager = layoutManager
        binding.recyclerEventListEvents.adapter = adapter
        binding.recyclerEventListEvents.itemAnimator = null
        // Using the decoration count as a guard keeps repeated initEventList calls from stacking
        // extra scroll listeners and 15-unit spacers on the same RecyclerView.
        if (binding.recyclerEventListEvents.itemDecorationCount == 0) {
            binding.recyclerEventListEvents.addOnScrollListener(scrollListener)
            binding.recyclerEventListEvents.addItemDecoration(
                VerticalSpaceItemDecoration(
                    15
                )
            )
        }

        fetchEvents(1)

        binding.swipeEventList.setOnRefreshListener {
            isRefreshing = true
            // Paging restarts so that scrolling after a refresh requests page 2 and later pages
            // again.
            scrollListener.resetState()
            fetchEvents(1)
        }
    }

    override fun clearList() {
        // The list stays hidden until addEventItems makes it visible again.
        binding.recyclerEventListEvents.invisible()
        adapter.clearItems()
    }

    override fun getIsRefreshing(): Boolean {
        return isRefreshing
    }

    override fun showEventDetail(event: Event) {
        // The id is passed as a string because the navigation argument is typed that way.
        val action = EventsFragmentDirections.actionEventsScreenToEventDetailScreen(
            event.id.toString()
        )
        findNavController().safeNavigate(action)
    }

    override fun showEventGroupDetail(event: Event) {
        val action = EventsFragmentDirections.actionEventsScreenToEventGroupDetailScreen(
            event.id.toString()
        )
        findNavController().safeNavigate(action)
    }

    override fun setEventListClickEnabled(enabled: Boolean) {
        binding.recyclerEventListEvents.isClickable = enabled
    }

    override fun hideSwipeRefresh() {
        binding.swipeEventList.isRefreshing = false
        isRefreshing = false
    }

    override fun addEventItems(eventList: List<Event>) {
        // Items are appended to the existing list, so pages accumulate until clearList or
        // initEventList resets them.
        hideLoading()
        adapter.addItems(eventList)
        binding.recyclerEventListEvents.visible()
    }

    override fun onEventSelected(event: Event) {
        if (!event.isGroup) {
            showEventDetail(event)
        } else {
            showEventGroupDetail(event)
        }
    }

    private fun isLoaded(): Boolean {
        // Checking isInitialized first avoids reading an unset lateinit adapter before the first
        // initEventList.
        return this::adapter.isInitialized && adapter.itemCount != 0
    }

    override fun setListeners() {
        binding.buttonCityFilter.setOnClickListener {
            onCityFilterClicked()
        }

        binding.buttonSearch.setOnClickListener {
            val action = EventsFragmentDirections.actionEventsScreenToSearchFilteredScreen(true)
            findNavController().safeNavigate(action)
        }
    }

    private fun fetchEvents(page: Int) {
        presenter.fetchEvents(page)
    }

    private fun onCityFilterClicked() {
        LocationFilterFragment.show(childFragmentManager, locationFilterFragment)
    }

    fun onEventsReselected() {
        binding.recyclerEventListEvents.smoothScrollToPosition(0)
    }

    @Subscribe
    fun onEvent(eventListResponse: EventListResponse) {
        // The mapped list goes to the presenter instead of straight into the adapter, so the
        // presenter can decide whether to clear, append or stop refreshing.
        val eventList = EventListMapper.toEventList(eventListResponse)
        presenter.onItemsLoaded(eventList)
    }
}
