/*
 * An injectable dialog that its parent fetches ahead of time. fetchLocations registers it on the
 * EventBus, the LocationListResponse stores the cities and unregisters it, and isLoaded tells the
 * parent whether the cities have arrived. When shown, it lists an all-cities row and then the
 * cities, checks the choice kept in LocationInteractor.selectedCity, and on a tap saves the new
 * choice there, dismisses and asks the parent to reload.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.data.interactor.LocationInteractor
import com.data.model.tickets.server.LocationListResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentLocationFilterBinding
import com.jalneno.extensions.registerEventBus
import com.jalneno.extensions.unregisterEventBus
import com.jalneno.view.EventsView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe

/**
 * The city filter of Home and Events: the cities come from the server (fetched ahead with
 * [fetchLocations]); choosing one reloads the parent's list in that city.
 */
class LocationFilterFragment @Inject constructor() : DialogFragment() {

    @Inject
    lateinit var interactor: LocationInteractor

    /**
     * Null until a response arrives; an empty result still counts as loaded.
     */
    private var locations: List<String>? = null

    fun fetchLocations() {
        // It is registered before the request is sent, so the response is not posted while nothing
        // is listening.
        registerEventBus()
        interactor.fetchLocations()
    }

    fun isLoaded(): Boolean = locations != null

    @Subscribe
    fun onEvent(response: LocationListResponse) {
        locations = response.result
        unregisterEventBus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentLocationFilterBinding.inflate(inflater, container, false)
        // Row 0 is the all-cities entry, so city i of the result sits at row i + 1.
        val names = listOf(getString(R.string.all_cities)) + locations.orEmpty()
        binding.listLocations.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, names)
        // A null selection checks row 0.
        binding.listLocations.setItemChecked(names.indexOf(LocationInteractor.selectedCity ?: names[0]), true)
        binding.listLocations.setOnItemClickListener { _, _, position, _ ->
            LocationInteractor.selectedCity = if (position == 0) null else names[position]
            dismiss()
            // Only an EventsView or HomeFragment parent is told to reload; any other parent just
            // sees the dialog close.
            when (val parent = parentFragment) {
                is EventsView -> parent.initEventList()
                is HomeFragment -> parent.presenter.fetchData()
            }
        }
        return binding.root
    }

    companion object {
        private const val TAG = "LocationFilterFragment"

        fun show(manager: FragmentManager, fragment: LocationFilterFragment) {
            // Does nothing when the instance is already added, so repeated calls do not show the
            // same dialog twice.
            if (!fragment.isAdded) fragment.show(manager, TAG)
        }
    }
}
