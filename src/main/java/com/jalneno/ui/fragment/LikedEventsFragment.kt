/*
 * Fetches the liked events each time the view is created, maps the EventBus response to events and
 * lists them; a tap opens the group or single-event detail screen.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.data.mapper.EventListMapper
import com.data.model.tickets.Event
import com.data.model.tickets.server.EventListResponse
import com.jalneno.databinding.FragmentLikedListBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.LikedPresenter
import com.jalneno.ui.adapter.EventListAdapter
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/** The events the user liked. */
class LikedEventsFragment : BaseFragment<FragmentLikedListBinding>(), EventListAdapter.OnItemClickListener {

    @Inject
    lateinit var presenter: LikedPresenter

    override fun getViewBinding() = FragmentLikedListBinding.inflate(layoutInflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.pageTitle.setText(com.jalneno.R.string.liked_events)
        showLoading()
        // Runs on every view creation, so returning to this screen reloads the list.
        presenter.fetchLikedEvents()
    }

    override fun onEventSelected(event: Event) {
        // Group events open the group detail screen and the others open the single-event detail,
        // both with the id as a string.
        findNavController().safeNavigate(
            if (event.isGroup) LikedEventsFragmentDirections.actionLikedEventsScreenToEventGroupDetailScreen(event.id.toString())
            else LikedEventsFragmentDirections.actionLikedEventsScreenToEventDetailScreen(event.id.toString())
        )
    }

    @Subscribe
    fun onEvent(response: EventListResponse) {
        hideLoading()
        // The raw response goes through EventListMapper to Event models before it is shown.
        val events = EventListMapper.toEventList(response).toMutableList()
        if (events.isEmpty()) binding.emptyText.visible()
        binding.list.adapter = EventListAdapter(events, this)
    }
}
