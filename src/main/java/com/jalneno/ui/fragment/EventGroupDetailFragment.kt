/*
 * Shows an event group's detail screen, with the presenter driving it. onCreate attaches this
 * fragment to the presenter and requests the group. The presenter then calls back setEventList,
 * setData, initAgencyList or hideAgencySection, and initCalendarButton. The group's sub-events
 * appear either in a spinner or in a vertical list. A Timer ticks every 5 seconds and posts to a
 * main-thread Handler to advance the agency carousel. onDestroyView stops that timer, and
 * onViewCreated restarts it once an agency adapter exists. Like and unlike results arrive as
 * EventBus events, and the like button stays unclickable while a request is pending.
 */
package com.jalneno.ui.fragment

import android.animation.LayoutTransition
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentEventGroupDetailBinding
import com.jalneno.extensions.getEventDetailGuidelineBegin
import com.jalneno.extensions.gone
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.EventGroupDetailPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.adapter.AgencyListAdapter
import com.jalneno.ui.adapter.EventListAdapter
import com.jalneno.ui.decoration.VerticalSpaceItemDecoration
import com.jalneno.util.DialogUtils
import com.jalneno.view.EventGroupDetailView
import com.data.exception.ServerException
import com.data.mapper.EventListMapper
import com.data.model.tickets.Agency
import com.data.model.tickets.Event
import com.data.model.tickets.EventGroupDetail
import com.data.model.tickets.server.EventLikeResponse
import com.data.model.tickets.server.EventUnlikeResponse
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.navigation.fragment.navArgs
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class EventGroupDetailFragment : BaseFragment<FragmentEventGroupDetailBinding>(),
    EventGroupDetailView, EventListAdapter.OnItemClickListener, AdapterView.OnItemSelectedListener,
    AgencyListAdapter.OnItemClickListener {

    @Inject
    lateinit var presenter: EventGroupDetailPresenter

    private val args: EventGroupDetailFragmentArgs by navArgs()
    private val eventGroupId: String by lazy { args.eventId }
    /**
     * Must be filled by setEventList before setData runs with isList false, because initEventList
     * reads it.
     */
    private lateinit var eventList: List<Event>

    /**
     * Index of the page the carousel shows next, not the page on screen. The timer runnable and
     * both arrow handlers share it.
     */
    private var currentAgencyPage = 0
    private lateinit var agencyAdapter: AgencyListAdapter
    private var agencyTimer: Timer? = null
    /**
     * The Timer runs its task on a background thread, so page changes go through this main-looper
     * Handler. Both are nulled in onDestroyView.
     */
    private var agencyHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is attached before the fetch, so presenter callbacks have a target.
        presenter.takeView(this)
        presenter.fetchEventGroup(eventGroupId)
        setGuidelineHeight()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A view back from the back stack restarts the agency carousel that onDestroyView stopped.
        if (::agencyAdapter.isInitialized) initAgencyList(agencyAdapter.agencies)
    }

    override fun onResume() {
        super.onResume()
        // Each resume puts the spinner back on its prompt entry. onItemSelected ignores position
        // 0, so no event is opened.
        binding.sublistSpinner.setSelection(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        agencyHandler?.removeCallbacksAndMessages(null)
        agencyTimer?.cancel()
        agencyTimer = null
        agencyHandler = null
    }

    private fun initEventList() {
        val eventListAdapter = EventListAdapter(eventList as MutableList<Event>, this)
        binding.recyclerEventList.addItemDecoration(VerticalSpaceItemDecoration(15))
        binding.recyclerEventList.adapter = eventListAdapter
    }

    /**
     * Entry 0 of items is treated as the prompt; real sub-events start at index 1.
     */
    private fun initSpinnerEventList(items: List<String>) {
        binding.sublistSpinner.adapter = object : ArrayAdapter<String>(
            activity!!, android.R.layout.simple_spinner_dropdown_item, items
        ) {
            // the first entry is only a prompt
            override fun isEnabled(position: Int): Boolean = position != 0
        }
        binding.sublistSpinner.onItemSelectedListener = this
    }

    override fun setListeners() {
        binding.shareButton.setOnClickListener { presenter.onShareClicked() }
        binding.likeButton.setOnClickListener {
            onLikeEventClicked()
        }
    }

    /**
     * Loads the cover with a placeholder and cross-fade, then fills the text fields. The isList
     * flag chooses between the spinner and the recycler list.
     */
    override fun setData(eventGroupDetail: EventGroupDetail, isList: Boolean, items: List<String>) {
        Glide.with(binding.eventBanner.context)
            .load(eventGroupDetail.cover)
            .placeholder(ContextCompat.getDrawable(activity as MainActivity, R.drawable.event_banner_placeholder))
            .transition(DrawableTransitionOptions.withCrossFade())
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(binding.eventBanner)
        binding.eventName.text = eventGroupDetail.name
        binding.eventDate.text = eventGroupDetail.date
        binding.eventTime.text = eventGroupDetail.time
        binding.eventLocation.text = eventGroupDetail.place
        binding.eventAddress.text = eventGroupDetail.address
        // Description arrives as HTML and is rendered to styled text rather than shown as raw
        // markup.
        binding.eventDescription.text =
            HtmlCompat.fromHtml(eventGroupDetail.description, HtmlCompat.FROM_HTML_MODE_LEGACY)

        if (isList) {
            binding.spinnerTitle.text = eventGroupDetail.event_option.subEventListDescription
            initSpinnerEventList(items)
        } else {
            initEventList()
        }

        // Animate opening vertical collapsing layouts
        binding.informationContainer.layoutTransition = LayoutTransition()
        // Views are made visible only after their content is set.
        setVisibility(isList)
    }

    override fun setEventList(eventGroupDetail: EventGroupDetail) {
        // Only stores the mapped list; nothing is displayed until initEventList runs.
        eventList = EventListMapper.toEventList(eventGroupDetail.events)
    }

    /**
     * With 3 agencies and currentAgencyPage 0, the first tick fires at 0 ms and shows page 0,
     * leaving 1. Later ticks show pages 1 and 2. On the next tick the current item is 2, which
     * equals count minus 1, so the counter resets and page 0 shows. With 1 agency the counter
     * resets on every tick, so page 0 stays.
     */
    override fun initAgencyList(agencies: List<Agency>) {
        agencyAdapter = AgencyListAdapter(agencies as MutableList<Agency>, null, true, false, this)
        binding.agencyPager.adapter = agencyAdapter
        initArrowButtons()

        // A fresh Timer and Handler are made on each call; onDestroyView cancels the previous
        // pair.
        agencyTimer = Timer()
        agencyHandler = Handler(Looper.getMainLooper())

        val update = Runnable {
            if (binding.agencyPager.currentItem == agencyAdapter.itemCount - 1)
                currentAgencyPage = 0
            binding.agencyPager.setCurrentItem(currentAgencyPage++, false)
        }

        agencyTimer?.schedule(object : TimerTask() {
            override fun run() {
                // After onDestroyView the handler is null, so a tick that still fires posts
                // nothing.
                agencyHandler?.post(update)
            }
        }, 0, 5000)

        // The pager is shown only once its adapter and timer are set.
        binding.agencyPager.visible()
    }

    override fun hideAgencySection() {
        binding.agencyRightArrow.gone()
        binding.agencyLeftArrow.gone()
        binding.agencyPager.gone()
    }

    /**
     * The description, spinner and divider appear only in list mode. The recycler's visibility is
     * not changed here.
     */
    private fun setVisibility(isList: Boolean) {
        binding.eventName.visible()
        binding.eventDate.visible()
        binding.eventTime.visible()
        binding.addToCalendar.visible()
        binding.eventLocation.visible()
        binding.eventAddress.visible()
        binding.shareButton.visible()
        binding.likeButton.visible()

        if (isList) {
            binding.descriptionTitle.visible()
            binding.eventDescription.visible()
            binding.spinnerTitle.visible()
            binding.sublistSpinner.visible()
            binding.divider.root.visible()
        }
    }

    private fun initArrowButtons() {
        // Arrows are wired and shown only for more than one agency; otherwise they keep their
        // layout visibility.
        if (agencyAdapter.itemCount > 1) {
            binding.agencyRightArrow.isEnabled = true
            binding.agencyRightArrow.isClickable = true
            binding.agencyRightArrow.setOnClickListener { onRightArrowClicked() }
            binding.agencyLeftArrow.setOnClickListener { onLeftArrowClicked() }

            binding.agencyLeftArrow.visible()
            binding.agencyRightArrow.visible()
        }
    }

    /**
     * Shows currentAgencyPage, the next page, and then advances it. For example, with current item
     * 1 and counter 2, page 2 shows and the counter becomes 3. The bound check uses the pager's
     * current item.
     */
    private fun onRightArrowClicked() {
        val pos = binding.agencyPager.currentItem
        if (pos < agencyAdapter.itemCount - 1) {
            binding.agencyPager.setCurrentItem(currentAgencyPage++, false)
        }
    }

    private fun onLeftArrowClicked() {
        if (binding.agencyPager.currentItem > 0) {
            // currentAgencyPage holds the page to show next
            val target = binding.agencyPager.currentItem - 1
            binding.agencyPager.setCurrentItem(target, false)
            // For example, from item 2 the target is 1 and the counter becomes 2. The next tick or
            // right tap then returns to page 2.
            currentAgencyPage = target + 1
        }
    }

    override fun initCalendarButton() {
        binding.addToCalendar.setOnClickListener {
            presenter.sendEventToCalendar()
        }
    }

    private fun setGuidelineHeight() {
        // The guideline offset comes from an extension on the context.
        binding.guidelineTop.setGuidelineBegin(requireContext().getEventDetailGuidelineBegin())
    }

    override fun openCalendar(intent: Intent) {
        try {
            // startActivity throws when no installed app handles the calendar intent; that case
            // shows an error dialog instead.
            startActivity(intent)
        } catch (e: Exception) {
            showErrorDialog(getString(R.string.no_calendar_app_found))
        }
    }

    /** A failed like leaves the heart usable again. */
    override fun onServerError(exception: ServerException) {
        super.onServerError(exception)
        binding.likeButton.isClickable = true
    }

    override fun onEventSelected(event: Event) {
        presenter.onEventSelected(event)
    }

    override fun goToEventDetail(eventId: String) {
        val direction = EventGroupDetailFragmentDirections
            .actionEventGroupDetailScreenToEventDetailScreen(eventId)
        // Goes through safeNavigate rather than navigate directly.
        findNavController().safeNavigate(direction)
    }

    private fun goToAgencyDetail(agencyId: String) {
        val direction = EventGroupDetailFragmentDirections
            .actionEventGroupDetailScreenToAgencyDetailScreen(agencyId)
        findNavController().safeNavigate(direction)
    }

    override fun shareEventGroup(title: String, url: String) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            // Title and URL are joined with no separator into one plain-text extra.
            putExtra(Intent.EXTRA_TEXT, title + url)
            type = "text/plain"
        }

        // Wrapping in a chooser lets the user pick the target app each time.
        val shareIntent = Intent.createChooser(sendIntent, "Compartilhar para:")
        startActivity(shareIntent)
    }

    override fun onAgencyClicked(agency: Agency?, seeMore: Boolean) {
        goToAgencyDetail(agency?.id.toString())
    }

    // Liking requires a logged-in user; otherwise a message is shown
    private fun onLikeEventClicked() {
        if (CustomApplication.application.user != null) {
            // Disabled until a like or unlike event, or onServerError, makes it clickable again.
            // This blocks repeated taps while a request is pending.
            binding.likeButton.isClickable = false
            presenter.likeEvent()
        } else {
            DialogUtils.showMessage(activity as MainActivity,
                resources.getString(R.string.event_like_login_needed)
            )
        }
    }

    /**
     * EventBus picks among these three onEvent overloads by the type of the posted object.
     */
    @Subscribe
    fun onEvent(eventLikeResponse: EventLikeResponse) {
        setEventLike(true)
    }

    @Subscribe
    fun onEvent(eventUnlikeResponse: EventUnlikeResponse) {
        setEventLike(false)
    }

    @Subscribe
    fun onEvent(eventGroupDetail: EventGroupDetail) {
        // A group posted on the bus is handed back to the presenter.
        presenter.onEventGroupLoaded(eventGroupDetail)
    }

    private fun setEventLike(like: Boolean) {
        // The presenter is told first, then the button is re-enabled and its icon switched to the
        // new state.
        presenter.updateUserLiked()
        binding.likeButton.isClickable = true

        if (like) {
            binding.likeButton.setImageResource(R.drawable.ic_liked_event)
        } else {
            binding.likeButton.setImageResource(R.drawable.ic_unliked_event)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // nothing is selected
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position is 0 -> unselected spinner
        if (position == 0) return

        // Converts the spinner index to a zero-based sub-event index, skipping the prompt.
        // Position 3 selects sub-event 2.
        presenter.onEventSpinnerSelected(position - 1)
    }

    override fun getViewBinding(): FragmentEventGroupDetailBinding {
        // Inflates with no parent container.
        return FragmentEventGroupDetailBinding.inflate(layoutInflater)
    }
}
