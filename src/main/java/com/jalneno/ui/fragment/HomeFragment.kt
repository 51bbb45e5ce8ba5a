/*
 * Runs the home screen, which shows banner, event, agency and store lists, with shimmer
 * placeholders until data comes in. onResume fetches data through the presenter whenever any of
 * the three main lists has no adapter yet. Results arrive in the @Subscribe onEvent methods: the
 * first HomeLoadedData creates the adapters, and later ones clear and refill them. Stores come in
 * a separate response, and their section's visibility follows the banner list. Item and button
 * clicks navigate through the nav controller, and onStart consumes push-notification data left in
 * the activity-scoped view model.
 */
package com.jalneno.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.PagerSnapHelper
import com.data.model.store.Store
import com.data.model.store.server.StoreListResponse
import com.data.model.tickets.Agency
import com.data.model.tickets.Banner
import com.data.model.tickets.Event
import com.data.model.tickets.HomeLoadedData
import com.data.model.tickets.PushNotificationData
import com.data.model.tickets.server.AgencySpotlightResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentHomeBinding
import com.jalneno.extensions.dpToPixel
import com.jalneno.extensions.gone
import com.jalneno.extensions.isNullOrZero
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.HomePresenter
import com.jalneno.ui.adapter.AgencyListAdapter
import com.jalneno.ui.adapter.BannerListAdapter
import com.jalneno.ui.adapter.EventListAdapter
import com.jalneno.ui.adapter.HomeStoreListAdapter
import com.jalneno.ui.decoration.HorizontalSpaceItemDecoration
import com.jalneno.ui.decoration.VerticalSpaceItemDecoration
import com.jalneno.view.HomeView
import com.jalneno.viewmodel.MainViewModel
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import kotlin.math.roundToInt

/**
 * The same fragment instance serves as the presenter's HomeView and as the click listener passed
 * to each of the four adapters.
 */
class HomeFragment : BaseFragment<FragmentHomeBinding>(showBottomNav = true), HomeView,
    EventListAdapter.OnItemClickListener,
    BannerListAdapter.OnItemClickListener,
    AgencyListAdapter.OnItemClickListener,
    HomeStoreListAdapter.OnItemClickListener {

    /**
     * Assigned only in the init*List methods. isLoaded() checks the adapters attached to the
     * RecyclerViews, not these fields.
     */
    private lateinit var eventAdapter: EventListAdapter
    private lateinit var bannerAdapter: BannerListAdapter
    private lateinit var agencyAdapter: AgencyListAdapter
    /**
     * Replaced with a new adapter on every StoreListResponse, not cleared and refilled like the
     * others.
     */
    private lateinit var storeAdapter: HomeStoreListAdapter

    /**
     * One injected instance is reused each time the filter is opened. Its locations are fetched in
     * onCreate, and again in onResume if they have not loaded.
     */
    @Inject
    lateinit var locationFilterFragment: LocationFilterFragment

    @Inject
    lateinit var presenter: HomePresenter

    /**
     * Shared with the host activity through activityViewModels, so push-notification data set
     * elsewhere is visible here.
     */
    private val activityViewModel: MainViewModel by activityViewModels()

    //region LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locationFilterFragment.fetchLocations()
        // Attaching the view here means the presenter already has it when onResume calls
        // fetchData.
        presenter.takeView(this)
    }

    override fun onStart() {
        super.onStart()
        // Each start puts the horizontal lists back at their first item.
        binding.recyclerBannerList.smoothScrollToPosition(0)
        binding.recyclerAgencyList.smoothScrollToPosition(0)
        binding.recyclerStoreList.smoothScrollToPosition(0)

        // openNotification clears this value after acting on it, so a notification opens only once
        // even though onStart runs again.
        val pushNotificationData = activityViewModel.getPushNotificationData()

        pushNotificationData?.let {
            openNotification(pushNotificationData)
        }
    }

    override fun onResume() {
        super.onResume()
        // Placeholders left from an earlier pass are removed first. They return only when a new
        // fetch is needed.
        stopShimmer()
        if (!isLoaded()) {
            showLoading()
            // INVISIBLE rather than GONE keeps the sections' space in the layout while the shimmer
            // shows over the loading state.
            setVisibility(View.INVISIBLE)
            presenter.fetchData()
        }
        if (!locationFilterFragment.isLoaded()) {
            locationFilterFragment.fetchLocations()
        }
    }

    //endregion
    fun onHomeReselected() {
        // The container scrolls up over 800 ms. The lists are reset after a 500 ms delay on the
        // main looper.
        binding.scrollHomeContainer.smoothScrollTo(0, 0, 800)
        Handler(Looper.getMainLooper()).postDelayed({
            binding.recyclerAgencyList.smoothScrollToPosition(0)
            binding.recyclerBannerList.smoothScrollToPosition(0)
            binding.recyclerStoreList.smoothScrollToPosition(0)
        }, 500)

    }

    private fun startShimmer() {
        // Sizes are set before the placeholders become visible, so the next layout pass uses
        // card-sized shapes.
        setShimmerDimensions()
        binding.bannersShimmerLayout.startShimmer()
        binding.bannersShimmerLayout.visible()
        binding.eventsShimmerLayout.startShimmer()
        binding.eventsShimmerLayout.visible()
        binding.moreEventsButtonShimmerLayout.startShimmer()
        binding.moreEventsButtonShimmerLayout.visible()
        binding.agenciesDescriptionShimmerLayout.startShimmer()
        binding.agenciesDescriptionShimmerLayout.visible()
        binding.agenciesShimmerLayout.startShimmer()
        binding.agenciesShimmerLayout.visible()
    }

    private fun stopShimmer() {
        binding.bannersShimmerLayout.stopShimmer()
        binding.bannersShimmerLayout.gone()
        binding.eventsShimmerLayout.stopShimmer()
        binding.eventsShimmerLayout.gone()
        binding.moreEventsButtonShimmerLayout.stopShimmer()
        binding.moreEventsButtonShimmerLayout.gone()
        binding.agenciesDescriptionShimmerLayout.stopShimmer()
        binding.agenciesDescriptionShimmerLayout.gone()
        binding.agenciesShimmerLayout.stopShimmer()
        binding.agenciesShimmerLayout.gone()
    }

    private fun setShimmerDimensions() {
        // Banner placeholders span the screen width minus 40 dp, with a 1.9:1 ratio. For example,
        // at 1080 px wide with 40 dp equal to 105 px, the width is 975 px and the height is
        // round(975 / 1.9) = 513 px.
        val bannerCardSize: Int =
            getResources().displayMetrics.widthPixels - 40.dpToPixel(requireContext())
        val bannerCardHeight = (bannerCardSize / 1.9).roundToInt()
        binding.bannersShimmerLayout.layoutParams.height = bannerCardHeight
        binding.bannerShimmerOne.layoutParams.width = bannerCardSize
        binding.bannerShimmerOne.layoutParams.height = bannerCardHeight
        binding.bannerShimmerTwo.layoutParams.width = bannerCardSize
        binding.bannerShimmerTwo.layoutParams.height = bannerCardHeight

        // Event thumbnails are 1/2.4 of the screen width at the same ratio. At 1080 px, the width
        // is 450 px and the height is round(450 / 1.9) = 237 px.
        val eventCardSize: Int = (resources.displayMetrics.widthPixels / 2.4).roundToInt()
        val eventCardHeight = (eventCardSize / 1.9).roundToInt()
        binding.eventsShimmerOne.imageEventListItemThumbnail.layoutParams.width =
            eventCardSize
        binding.eventsShimmerOne.imageEventListItemThumbnail.layoutParams.height =
            eventCardHeight
        binding.eventsShimmerTwo.imageEventListItemThumbnail.layoutParams.width =
            eventCardSize
        binding.eventsShimmerTwo.imageEventListItemThumbnail.layoutParams.height =
            eventCardHeight
        binding.eventsShimmerThree.imageEventListItemThumbnail.layoutParams.width =
            eventCardSize
        binding.eventsShimmerThree.imageEventListItemThumbnail.layoutParams.height =
            eventCardHeight
        binding.eventsShimmerFour.imageEventListItemThumbnail.layoutParams.width =
            eventCardSize
        binding.eventsShimmerFour.imageEventListItemThumbnail.layoutParams.height =
            eventCardHeight
    }

    private fun refreshAgencyAdapter(agencies: List<Agency>) {
        agencyAdapter.clearItems()
        agencyAdapter.addItems(agencies)
        // Replays the RecyclerView's layout animation so the new agencies animate in.
        binding.recyclerAgencyList.scheduleLayoutAnimation()
    }

    private fun initEventList(eventList: List<Event>) {
        // The cast hands the adapter the received list itself, while agencies and stores get a
        // copy through toMutableList().
        eventAdapter =
            EventListAdapter(
                eventList as MutableList<Event>,
                this@HomeFragment
            )
        binding.recyclerEventListHome.adapter = eventAdapter
        binding.recyclerEventListHome.addItemDecoration(VerticalSpaceItemDecoration(15))
    }

    private fun initBannerList(bannerList: List<Banner>) {
        bannerAdapter = BannerListAdapter(
            bannerList,
            this@HomeFragment
        )
        binding.recyclerBannerList.isNestedScrollingEnabled = false
        // The PagerSnapHelper stops banner flings on a single card. Nested scrolling is turned off
        // so the horizontal list does not take scroll events from the outer container.
        binding.recyclerBannerList.addItemDecoration(HorizontalSpaceItemDecoration(10))
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding.recyclerBannerList)
        binding.recyclerBannerList.adapter = bannerAdapter
    }

    private fun initAgencyList(agencyList: List<Agency>) {
        agencyAdapter = AgencyListAdapter(
            agencyList.toMutableList(),
            hasSeeMore = true,
            listener = this
        )
        binding.recyclerAgencyList.isNestedScrollingEnabled = false
        binding.recyclerAgencyList.addItemDecoration(
            HorizontalSpaceItemDecoration(
                15
            )
        )
        binding.recyclerAgencyList.adapter = agencyAdapter
    }

    private fun initStoreList(storeList: List<Store>) {
        storeAdapter = HomeStoreListAdapter(storeList.toMutableList(),
            this)

        // This runs on every store response, so the guard stops extra spacing decorations from
        // piling up.
        if (binding.recyclerStoreList.itemDecorationCount == 0) {
            binding.recyclerStoreList.addItemDecoration(HorizontalSpaceItemDecoration(15))
        }
        binding.recyclerStoreList.adapter = storeAdapter

        // This request can still be ignored if there are no stores or the banner list is not
        // visible yet.
        setStoreSectionVisibility(View.VISIBLE)
    }

    private fun openNotification(pushNotificationData: PushNotificationData) {
        // The data is cleared in both branches even when eventId is null, so a notification
        // without an id is dropped.
        if (pushNotificationData.isGroup) {
            pushNotificationData.eventId?.let { showEventGroupDetail(it) }
            activityViewModel.setPushNotificationData(null)
        } else {
            pushNotificationData.eventId?.let { showEventDetail(it) }
            activityViewModel.setPushNotificationData(null)
        }
    }

    override fun showEventDetail(eventId: String) {
        val action =
            HomeFragmentDirections.actionHomeScreenToEventDetailScreen(
                eventId = eventId
            )
        findNavController().safeNavigate(action)
    }

    override fun showEventGroupDetail(eventId: String) {
        val action =
            HomeFragmentDirections.actionHomeScreenToEventGroupDetailScreen(eventId = eventId)
        findNavController().safeNavigate(action)
    }

    private fun showAgencyDetail(agency: Agency) {
        val action = HomeFragmentDirections.actionHomeScreenToAgencyDetailScreen(agency.id.toString())
        findNavController().safeNavigate(action)
    }

    private fun showAgencyList() {
        val action = HomeFragmentDirections.actionHomeScreenToAgenciesScreen()
        findNavController().safeNavigate(action)
    }

    /**
     * The store list is not part of this check, so store data never decides whether onResume
     * fetches again. If HomeLoadedData had a null list, that list keeps no adapter, this stays
     * false, and the next resume fetches and initializes again.
     */
    private fun isLoaded(): Boolean {
        return binding.recyclerEventListHome.adapter != null
                && binding.recyclerBannerList.adapter != null
                && binding.recyclerAgencyList.adapter != null
    }

    override fun setListeners() {
        binding.buttonCityFilter.setOnClickListener { onLocationFilterClicked() }
        // "More events" and "see all stores" switch the bottom navigation tab instead of pushing a
        // destination.
        binding.buttonMoreEvents.setOnClickListener { bottomNav?.selectedItemId = R.id.events }
        binding.buttonSearch.setOnClickListener {
            val action = HomeFragmentDirections.actionHomeScreenToSearchFilteredScreen(true)
            findNavController().safeNavigate(action)
        }
        binding.swipeRefresh.setOnRefreshListener {
            // A pull-to-refresh fetch shows no shimmer, because showLoading skips it while
            // isRefreshing is true.
            presenter.fetchData()
        }

        binding.storeSeeAllButton.setOnClickListener {
            bottomNav?.selectedItemId = R.id.stores
        }
    }

    private fun onLocationFilterClicked() {
        LocationFilterFragment.show(childFragmentManager, locationFilterFragment)
    }

    /**
     * Group events and single events go to different detail screens. The same rule applies to
     * banner clicks below.
     */
    override fun onEventSelected(event: Event) {
        if (!event.isGroup) {
            showEventDetail(event.id.toString())
        } else {
            showEventGroupDetail(event.id.toString())
        }
    }

    override fun onBannerSelected(event: Event) {
        if (!event.isGroup) {
            showEventDetail(event.id.toString())
        } else {
            showEventGroupDetail(event.id.toString())
        }
    }

    override fun showLoading() {
        // While the pull-to-refresh spinner is showing, it is the only loading indicator.
        if (!binding.swipeRefresh.isRefreshing) startShimmer()
    }

    /**
     * Clears both indicators, whichever of the two was showing.
     */
    override fun hideLoading() {
        stopShimmer()
        binding.swipeRefresh.isRefreshing = false
    }

    private fun setVisibility(visibility: Int) {
        binding.recyclerBannerList.visibility = visibility
        binding.recyclerEventListHome.visibility = visibility
        binding.buttonMoreEvents.visibility = visibility
        binding.agenciesDescription.visibility = visibility
        binding.recyclerAgencyList.visibility = visibility

        // The store section gets the same value, but only through the checks in
        // setStoreSectionVisibility.
        setStoreSectionVisibility(visibility)
    }

    // The store section only follows the banner list and stays hidden while it has no stores
    private fun setStoreSectionVisibility(visibility: Int) {
        // Example: if stores arrive before HomeLoadedData, the banner list is still INVISIBLE, so
        // the VISIBLE request returns at the next check. The later setVisibility(VISIBLE) then
        // shows the store section, provided isNullOrZero reports stores.
        if (visibility == View.VISIBLE && binding.recyclerStoreList.adapter?.itemCount.isNullOrZero()) return
        // setVisibility changes the banner list first, so this check passes when the call comes
        // from there.
        if (binding.recyclerBannerList.visibility != visibility) return

        binding.storeTitle.visibility = visibility
        binding.storeSeeAllButton.visibility = visibility
        binding.recyclerStoreList.visibility = visibility
    }

    override fun onStoreSelected(store: Store) {
        val storesDetailNavOptions = NavOptions.Builder()
            .setEnterAnim(R.anim.nav_default_enter_anim)
            .setExitAnim(R.anim.nav_default_exit_anim)
            .setPopExitAnim(R.anim.anim_slide_out_right)
            .build()

        // The store detail screen is reached through a deep-link URI built from storeId, not a
        // generated Directions action, with a slide-out animation on pop.
        findNavController().navigate(
            Uri.parse("android-app://stores/detail/${store.storeId}"),
            storesDetailNavOptions
        )
    }

    override fun onAgencyClicked(agency: Agency?, seeMore: Boolean) {
        // A "see more" click opens the agency list whatever agency is passed. A normal click with
        // a null agency does nothing.
        if(!seeMore) {
            agency?.let {
                showAgencyDetail(it)
            }
        } else {
            showAgencyList()
        }
    }

    private fun clearAdapters() {
        // The store adapter is left out because stores refresh through their own response.
        eventAdapter.clearItems()
        bannerAdapter.clearItems()
        agencyAdapter.clearItems()
    }

    override fun getViewBinding() = FragmentHomeBinding.inflate(layoutInflater)

    //region EventBus
    @Subscribe
    fun onEvent(loadedData: HomeLoadedData) {
        // Loading indicators are hidden before either path runs, so they clear even when every
        // list in the data is null.
        hideLoading()
        if (isLoaded()) {
            binding.swipeRefresh.isRefreshing = false
            // On a refresh, all three lists are emptied first. A null field leaves that list empty
            // instead of keeping the old items.
            clearAdapters()
            loadedData.events?.let { eventAdapter.addItems(it) }
            loadedData.banners?.let { bannerAdapter.addItems(it) }
            loadedData.agencies?.let { agencyAdapter.addItems(it) }
        } else {
            // The first delivery builds adapters only for non-null lists, then reveals the
            // sections that showed shimmer during loading.
            loadedData.events?.let { initEventList(it) }
            loadedData.banners?.let { initBannerList(it) }
            loadedData.agencies?.let { initAgencyList(it) }
            setVisibility(View.VISIBLE)
        }
    }

    /**
     * Receives the store list separately from HomeLoadedData and rebuilds the store adapter each
     * time.
     */
    @Subscribe
    fun onEvent(storeListResponse: StoreListResponse) {
        initStoreList(storeListResponse.stores)
    }

    /**
     * Receives agency spotlight data, which replaces the agency items and ends any loading state.
     */
    @Subscribe
    fun onEvent(agencyResponse: AgencySpotlightResponse) {
        hideLoading()
        refreshAgencyAdapter(agencyResponse.agencyList)
    }
    //endregion
}
