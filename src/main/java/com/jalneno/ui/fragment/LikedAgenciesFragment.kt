/*
 * Fetches the followed agencies each time the view is created and shows them when the EventBus
 * response arrives; a tap opens the agency detail screen.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.data.model.tickets.Agency
import com.data.model.tickets.server.AgencySpotlightResponse
import com.jalneno.databinding.FragmentLikedListBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.LikedPresenter
import com.jalneno.ui.adapter.AgencyListAdapter
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/** The agencies the user follows. */
class LikedAgenciesFragment : BaseFragment<FragmentLikedListBinding>(), AgencyListAdapter.OnItemClickListener {

    @Inject
    lateinit var presenter: LikedPresenter

    override fun getViewBinding() = FragmentLikedListBinding.inflate(layoutInflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.pageTitle.setText(com.jalneno.R.string.followed_agencies)
        showLoading()
        // Runs on every view creation, so returning to this screen reloads the list.
        presenter.fetchLikedAgencies()
    }

    override fun onAgencyClicked(agency: Agency?, seeMore: Boolean) {
        // A null agency is ignored, and seeMore is not read here.
        agency ?: return
        findNavController().safeNavigate(
            LikedAgenciesFragmentDirections.actionLikedAgenciesScreenToAgencyDetailScreen(agency.id.toString())
        )
    }

    @Subscribe
    fun onEvent(response: AgencySpotlightResponse) {
        hideLoading()
        // An empty list shows the empty text; the adapter is still set, so the list shows no rows.
        if (response.agencyList.isEmpty()) binding.emptyText.visible()
        binding.list.adapter = AgencyListAdapter(response.agencyList.toMutableList(), listener = this)
    }
}
