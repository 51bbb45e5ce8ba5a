/*
 * Searches events by typed text. The search key or the confirm button sends a non-blank query to
 * the presenter with loading shown. The EventListResponse that comes back on the EventBus is
 * handed to the presenter, and setResults fills the list or shows the empty state. A tapped result
 * opens the group screen or the single event screen by its id.
 */
package com.jalneno.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.data.model.tickets.Event
import com.data.model.tickets.server.EventListResponse
import com.jalneno.databinding.FragmentSearchFilteredBinding
import com.jalneno.extensions.gone
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.SearchFilteredPresenter
import com.jalneno.ui.adapter.EventListAdapter
import com.jalneno.view.SearchFilteredView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/** Finds events by text (in the chosen city); no match shows the empty state. */
class SearchFilteredFragment : BaseFragment<FragmentSearchFilteredBinding>(), SearchFilteredView,
    EventListAdapter.OnItemClickListener {

    private val args: SearchFilteredFragmentArgs by navArgs()

    @Inject
    lateinit var presenter: SearchFilteredPresenter

    override fun getViewBinding() = FragmentSearchFilteredBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attached in onCreate, so once per fragment instance rather than each time its view is
        // built.
        presenter.takeView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerSearchResults.layoutManager = LinearLayoutManager(context)
        // The keyboard is asked for only when openKeyboard is set and the input actually took
        // focus.
        if (args.openKeyboard && binding.searchInput.requestFocus()) {
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(binding.searchInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun setListeners() {
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        binding.searchInput.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search() }
        }
        binding.buttonSearchConfirm.setOnClickListener { search() }
    }

    private fun search() {
        val query = binding.searchInput.text.toString()
        // A blank query does nothing, so no loading is shown without a request to end it.
        if (query.isBlank()) return
        showLoading()
        presenter.search(query)
    }

    override fun setResults(events: List<Event>) {
        hideLoading()
        // Each result replaces the old list with a new adapter.
        binding.recyclerSearchResults.adapter = EventListAdapter(events.toMutableList(), this)
        if (events.isEmpty()) binding.searchEmpty.visible() else binding.searchEmpty.gone()
    }

    override fun onEventSelected(event: Event) {
        // Groups and single events open different detail screens, and both take the id as a
        // string.
        val action = if (event.isGroup) SearchFilteredFragmentDirections.actionSearchFilteredScreenToEventGroupDetailScreen(event.id.toString())
        else SearchFilteredFragmentDirections.actionSearchFilteredScreenToEventDetailScreen(event.id.toString())
        findNavController().safeNavigate(action)
    }

    @Subscribe
    fun onEvent(response: EventListResponse) {
        presenter.onResults(response)
    }
}
