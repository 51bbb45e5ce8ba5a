/*
 * Loads the agency list and shows it in a two-column grid. The response arrives over the EventBus,
 * passes through the presenter and returns through setAgencies. A tap opens the agency detail with
 * the id as a string.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.data.model.tickets.Agency
import com.data.model.tickets.server.AgencyListResponse
import com.jalneno.databinding.FragmentAgenciesBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.presenter.AgenciesPresenter
import com.jalneno.ui.adapter.AgencyListAdapter
import com.jalneno.view.AgenciesView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/** Every agency; tapping one opens its detail. */
class AgenciesFragment : BaseFragment<FragmentAgenciesBinding>(), AgenciesView,
    AgencyListAdapter.OnItemClickListener {

    @Inject
    lateinit var presenter: AgenciesPresenter

    override fun getViewBinding() = FragmentAgenciesBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.takeView(this)
    }

    override fun onResume() {
        super.onResume()
        // A null adapter means this view has no list yet, so resuming with a list already in place
        // does not fetch again.
        if (binding.recyclerAgencies.adapter == null) {
            showLoading()
            presenter.fetchAgencies()
        }
    }

    override fun setAgencies(agencies: List<Agency>) {
        hideLoading()
        binding.recyclerAgencies.layoutManager = GridLayoutManager(context, 2)
        // The adapter gets a mutable copy of the list.
        binding.recyclerAgencies.adapter = AgencyListAdapter(agencies.toMutableList(), listener = this)
    }

    override fun onAgencyClicked(agency: Agency?, seeMore: Boolean) {
        // A null agency is ignored, and seeMore is not read here.
        agency ?: return
        findNavController().safeNavigate(
            AgenciesFragmentDirections.actionAgenciesScreenToAgencyDetailScreen(agency.id.toString())
        )
    }

    @Subscribe
    fun onEvent(response: AgencyListResponse) {
        presenter.onAgenciesLoaded(response)
    }
}
