/*
 * Fetches the agency named by the navigation argument the first time the view resumes without a
 * list. The EventBus response goes through the presenter and comes back through setData, which
 * fills the name, the logo and the event list. A tapped event opens the group or the single-event
 * detail screen.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.data.model.tickets.Event
import com.data.model.tickets.server.AgencyDetailResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentAgencyDetailBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.AgencyDetailPresenter
import com.jalneno.ui.adapter.EventListAdapter
import com.jalneno.view.AgencyDetailView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/** An agency: its name, logo and upcoming events, each opening its detail. */
class AgencyDetailFragment : BaseFragment<FragmentAgencyDetailBinding>(), AgencyDetailView,
    EventListAdapter.OnItemClickListener {

    /**
     * agencyId is a string argument passed unchanged to fetchAgency.
     */
    private val args: AgencyDetailFragmentArgs by navArgs()

    @Inject
    lateinit var presenter: AgencyDetailPresenter

    override fun getViewBinding() = FragmentAgencyDetailBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.takeView(this)
    }

    override fun onResume() {
        super.onResume()
        // A null adapter means this view has no data yet, so resuming over a filled screen does
        // not fetch again.
        if (binding.recyclerAgencyEvents.adapter == null) {
            showLoading()
            presenter.fetchAgency(args.agencyId)
        }
    }

    override fun setData(name: String?, logo: String?, events: List<Event>) {
        hideLoading()
        binding.agencyName.text = name
        // Glide shows the placeholder while the logo loads.
        Glide.with(binding.agencyLogo).load(logo).placeholder(R.drawable.agency_logo_placeholder).into(binding.agencyLogo)
        binding.recyclerAgencyEvents.layoutManager = LinearLayoutManager(context)
        binding.recyclerAgencyEvents.adapter = EventListAdapter(events.toMutableList(), this)
        // This code only ever shows the no-events text and never hides it.
        if (events.isEmpty()) binding.noEvents.visible()
    }

    override fun onEventSelected(event: Event) {
        // Group events open the group detail screen and the others open the single-event detail;
        // both get the id as a string.
        val action = if (event.isGroup) AgencyDetailFragmentDirections.actionAgencyDetailScreenToEventGroupDetailScreen(event.id.toString())
        else AgencyDetailFragmentDirections.actionAgencyDetailScreenToEventDetailScreen(event.id.toString())
        findNavController().safeNavigate(action)
    }

    @Subscribe
    fun onEvent(response: AgencyDetailResponse) {
        presenter.onAgencyLoaded(response)
    }
}
