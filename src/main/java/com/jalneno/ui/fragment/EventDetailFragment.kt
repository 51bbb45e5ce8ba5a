/*
 * Shows the detail screen for one event. In onCreate the presenter is attached and asked to fetch
 * the event named by the navigation argument. It then calls back through the EventDetailView
 * methods to fill in the banner, texts and buy button, build the agency carousel, and open the
 * calendar, share sheet or next screens. EventBus subscriptions pass the fetched event to the
 * presenter and turn like and unlike responses into heart icon changes. The agency carousel's
 * five-second Timer posts to the main thread through a Handler and shares currentAgencyPage with
 * the arrow buttons. onDestroyView stops the carousel, and onViewCreated restarts it once an
 * adapter exists.
 */
package com.jalneno.ui.fragment

import android.animation.LayoutTransition
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.data.exception.ServerException
import com.data.model.tickets.Agency
import com.data.model.tickets.EventDetail
import com.data.model.tickets.server.EventLikeResponse
import com.data.model.tickets.server.EventUnlikeResponse
import com.data.util.CommonsUtils
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentEventDetailBinding
import com.jalneno.extensions.getEventDetailGuidelineBegin
import com.jalneno.extensions.gone
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.EventDetailPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.adapter.AgencyListAdapter
import com.jalneno.util.DialogUtils
import com.jalneno.view.EventDetailView
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

class EventDetailFragment : BaseFragment<FragmentEventDetailBinding>(), EventDetailView,
    AgencyListAdapter.OnItemClickListener {

    private val args: EventDetailFragmentArgs by navArgs()
    /**
     * Read from the navigation arguments on first use, which is the fetchEvent call in onCreate,
     * and kept for the later navigation actions.
     */
    private val eventId by lazy { args.eventId }

    private lateinit var agencyAdapter: AgencyListAdapter
    /**
     * Set only in setData. goToTicketSelection and goToSeatsMap read it, so they throw
     * UninitializedPropertyAccessException if they run before setData.
     */
    private lateinit var eventName: String
    private var agencyHandler: Handler? = null
    private var agencyTimer: Timer? = null
    /**
     * Index of the next page the carousel will show. It is post-incremented on every timer tick,
     * so after a tick it runs one ahead of agencyPager.currentItem.
     */
    private var currentAgencyPage: Int = 0

    @Inject
    lateinit var presenter: EventDetailPresenter

    override fun getViewBinding() = FragmentEventDetailBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaches this fragment as the presenter's view before the fetch starts.
        presenter.takeView(this)
        presenter.fetchEvent(eventId)
        setGuidelineHeight()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A view back from the back stack restarts the agency carousel that onDestroyView stopped.
        if (::agencyAdapter.isInitialized) initAgencyList(agencyAdapter.agencies)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing every pending message with a null token drops update runnables that were queued
        // before the timer stopped, so none of them runs against a destroyed view.
        agencyHandler?.removeCallbacksAndMessages(null)
        agencyTimer?.cancel()
        agencyHandler = null
        agencyTimer = null
    }

    override fun setData(eventDetail: EventDetail) {
        eventName = eventDetail.name.toString()
        Glide.with(binding.eventBanner.context)
            .load(eventDetail.cover)
            .placeholder(
                ContextCompat.getDrawable(
                    activity as MainActivity,
                    R.drawable.event_banner_placeholder
                )
            )
            .transition(DrawableTransitionOptions.withCrossFade())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(binding.eventBanner)
        binding.eventName.text = eventDetail.name
        binding.eventDate.text = eventDetail.date
        binding.eventTime.text = eventDetail.hour
        binding.eventLocation.text = eventDetail.place
        binding.eventAddress.text = eventDetail.address
        binding.eventDescription.text =
            HtmlCompat.fromHtml(eventDetail.description, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Both checks can match. The sales-start block runs second, so a closed event with a
        // future start date ends up green and shows the start date text.
        if (eventDetail.salesClosed) {
            binding.floatingButton.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.redFailed)
            binding.floatingButton.text = resources.getString(R.string.closed_sales)
            binding.floatingButton.isClickable = false
            binding.floatingButton.isEnabled = false
        }
        if(Calendar.getInstance().time.before(eventDetail.salesStartDate)) {
            binding.floatingButton.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.greenSuccess)
            binding.floatingButton.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 57F, resources.displayMetrics
            ).toInt()
            binding.floatingButton.text = resources.getString(
                R.string.sales_start_date,
                CommonsUtils.dateToString("dd/MM/yyyy", eventDetail.salesStartDate)
            )
            binding.floatingButton.isClickable = false
            binding.floatingButton.isEnabled = false
        }
        if(eventDetail.user_liked){
            binding.likeButton.setImageResource(R.drawable.ic_liked_event)
        }
        binding.informationContainer.layoutTransition = LayoutTransition()
        // The check uses the rendered text, not the raw HTML. A description made only of tags or
        // whitespace therefore hides both the title and the body.
        val notBlank = binding.eventDescription.text.isNotBlank()
        binding.descriptionTitle.visibility = if (notBlank) View.VISIBLE else View.GONE
        binding.eventDescription.visibility = if (notBlank) View.VISIBLE else View.GONE
        binding.floatingButton.visible()
        binding.informationContainer.visible()
    }

    override fun initAgencyList(agencies: List<Agency>) {
        // Every call builds a new adapter, Timer and Handler. onViewCreated calls this again with
        // agencyAdapter.agencies after the view has been recreated.
        agencyAdapter = AgencyListAdapter(agencies as MutableList<Agency>, isEvent = true, listener =  this)
        binding.agencyPager.adapter = agencyAdapter
        initArrowButtons()
        agencyTimer = Timer()
        agencyHandler = Handler(Looper.getMainLooper())
        // Advances the agency carousel, wrapping back to the first page after the last one
        val update = Runnable {
            // With three agencies, ticks show pages 0, 1 and 2, and the counter reaches 3. The
            // next tick sees currentItem 2, which is the last page, so it resets the counter,
            // shows page 0 and leaves the counter at 1.
            if (binding.agencyPager.currentItem == agencyAdapter.itemCount - 1) {
                currentAgencyPage = 0;
            }
            binding.agencyPager.setCurrentItem(currentAgencyPage++, false);
        }
        // Starts with no delay and then repeats every 5000 ms. TimerTask runs on the Timer's own
        // thread, so it only posts to the main-looper Handler. After onDestroyView the Handler is
        // null and the post is skipped.
        agencyTimer?.schedule(object : TimerTask() {
            override fun run() {
                agencyHandler?.post(update)
            }
        }, 0, 5000)
        binding.agencyPager.visible()
    }

    override fun initCalendarButton() {
        binding.addToCalendar.setOnClickListener {
            presenter.sendEventToCalendar()
        }
    }

    override fun hideAgencySection() {
        binding.agencyRightArrow.gone()
        binding.agencyLeftArrow.gone()
        binding.agencyPager.gone()
    }

    override fun openCalendar(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: Exception) {
            showErrorDialog(getString(R.string.no_calendar_app_found))
            Firebase.crashlytics.recordException(e)
            CustomApplication.logger.e(e.message ?: "Exception", e)
        }
    }

    override fun goToTicketSelection() {
        val action = EventDetailFragmentDirections.actionEventDetailScreenToTicketSelectionScreen(eventId, eventName)
        findNavController().safeNavigate(action)
    }

    override fun goToSeatsMap() {
        val action = EventDetailFragmentDirections.actionEventDetailScreenToSeatsMapScreen(eventId, eventName)
        findNavController().safeNavigate(action)
    }

    private fun goToAgencyDetail(agencyId: String) {
        val action = EventDetailFragmentDirections.actionEventDetailScreenToAgencyDetailScreen(agencyId)
        findNavController().safeNavigate(action)
    }

    private fun setGuidelineHeight() {
        binding.guidelineTop.setGuidelineBegin(requireContext().getEventDetailGuidelineBegin())
    }

    private fun initArrowButtons() {
        // With one agency or none, no arrow listeners are set, and the arrows keep whatever
        // visibility the layout gives them.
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
     * The pager moves to the shared counter, not to index + 1. If the timer just showed page 1,
     * the counter is 2, so a click shows page 2 and sets the counter to 3. Nothing happens on the
     * last page.
     */
    private fun onRightArrowClicked() {
        val index = binding.agencyPager.currentItem
        val lastIndex = agencyAdapter.itemCount - 1
        if (index < lastIndex) {
            binding.agencyPager.setCurrentItem(currentAgencyPage++, false)
        }
    }

    private fun onLeftArrowClicked() {
        val index = binding.agencyPager.currentItem
        if (index > 0) {
            binding.agencyPager.setCurrentItem(index - 1, false)
            // The counter is set to one past the page now shown. Going back from page 2 shows page
            // 1 and sets the counter to 2, so the next tick or right click moves forward from
            // there.
            currentAgencyPage = index
        }
    }


    override fun setListeners() {
        binding.floatingButton.setOnClickListener{ presenter.onBuyClicked() }
        binding.shareButton.setOnClickListener { presenter.onShareClicked() }
        binding.likeButton.setOnClickListener { onLikeEventClicked() }
    }

    override fun onAgencyClicked(agency: Agency?, seeMore: Boolean) {
        // A null agency gives the id string "null", because a safe call on null followed by
        // toString yields that text.
        goToAgencyDetail(agency?.id.toString())
    }

    override fun shareEvent(title: String, url: String) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The shared text is the title followed directly by the url, with no separator added.
        sendIntent.putExtra(Intent.EXTRA_TEXT, title + url)
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, "Compartilhar para:"))
    }

    private fun onLikeEventClicked() {
        // Only a signed-in user, meaning a non-null application user, can send a like. Anyone else
        // gets a message asking them to log in.
        if (CustomApplication.application.user!=null) {
            // The heart stays unclickable until setEventLike or onServerError turns it back on,
            // which blocks repeated requests while one is pending.
            binding.likeButton.isClickable = false
            presenter.likeEvent()
        } else {
            DialogUtils.showMessage(activity as MainActivity, resources.getString(R.string.event_like_login_needed))
        }
    }

    /** A failed like leaves the heart usable again. */
    override fun onServerError(exception: ServerException) {
        super.onServerError(exception)
        binding.likeButton.isClickable = true
    }

    private fun setEventLike(like: Boolean) {
        // The presenter is told about the new liked state before the icon changes. Both the like
        // and unlike responses reach this method.
        presenter.updateUserLiked()
        binding.likeButton.isClickable = true
        if(like){
            binding.likeButton.setImageResource(R.drawable.ic_liked_event)
        }
        else binding.likeButton.setImageResource(R.drawable.ic_unliked_event)
    }

    /**
     * EventBus picks among these three onEvent overloads by the posted object's type: an
     * EventDetail, an EventLikeResponse or an EventUnlikeResponse.
     */
    @Subscribe
    fun onEvent(eventDetail: EventDetail) {
        presenter.onEventFetched(eventDetail)
    }

    @Subscribe
    fun onEvent(eventLikeResponse: EventLikeResponse){
        setEventLike(true)
    }

    @Subscribe
    fun onEvent(eventUnlikeResponse: EventUnlikeResponse){
        setEventLike(false)
    }
}
