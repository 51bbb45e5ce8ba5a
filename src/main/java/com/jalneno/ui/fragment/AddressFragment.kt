/*
 * Registers with its presenter and requests the addresses on create. The list arrives over the
 * EventBus in onEvent, goes to the presenter, and comes back through showAddresses, which rebuilds
 * the rows by hand. Adding an address sends the five form fields to the presenter. Picking a row
 * goes through the presenter to showPaymentMethods, which stores the address in the checkout model
 * before navigating.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.data.model.tickets.server.UserAddress
import com.data.model.tickets.server.UserListAddressResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentAddressBinding
import com.jalneno.databinding.ViewAddressItemBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.presenter.AddressPresenter
import com.jalneno.util.DialogUtils
import com.jalneno.view.AddressView
import com.jalneno.viewmodel.CheckoutViewModel
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

/**
 * The user's addresses for the order (an event's, or a store's when storeId is given): choosing one
 * keeps it in the checkout and opens the payment methods; a new one can be added first.
 */
class AddressFragment : BaseFragment<FragmentAddressBinding>(), AddressView {

    @Inject
    lateinit var presenter: AddressPresenter

    private val args: AddressFragmentArgs by navArgs()
    /**
     * Scoped to the checkout navigation graph, so the saved address id is visible to the other
     * screens of that graph while the graph is on the back stack.
     */
    private val model: CheckoutViewModel by navGraphViewModels(R.id.checkout)

    override fun getViewBinding() = FragmentAddressBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.takeView(this)
        // Fetching starts in onCreate, so it runs once per fragment instance, not on each view
        // creation.
        presenter.fetchAddresses()
    }

    override fun setListeners() {
        binding.buttonAddAddress.setOnClickListener {
            binding.apply {
                // No checking is done here; the five texts go to the presenter exactly as typed.
                presenter.addAddress(addressZipcode.text.toString(), addressStreet.text.toString(),
                    addressNumber.text.toString(), addressCity.text.toString(), addressState.text.toString())
            }
        }
    }

    override fun showAddresses(addresses: List<UserAddress>) {
        // Removes the old rows first, so each call replaces the list instead of appending to it.
        binding.addressList.removeAllViews()
        addresses.forEach { address ->
            ViewAddressItemBinding.inflate(LayoutInflater.from(context), binding.addressList, true).apply {
                addressText.text = getString(R.string.address_line, address.street, address.number, address.city,
                    address.state, address.zipcode)
                root.setOnClickListener { presenter.onAddressSelected(address) }
            }
        }
    }

    override fun showError(error: Int) {
        DialogUtils.showMessage(requireContext(), getString(error))
    }

    override fun showPaymentMethods(addressId: Int) {
        // args.storeId is saved with the address id, telling the model whether this is a store
        // order.
        model.saveAddressId(addressId, args.storeId)
        findNavController().safeNavigate(AddressFragmentDirections.actionAddressScreenToPaymentMethodsScreen())
    }

    @Subscribe
    fun onEvent(response: UserListAddressResponse) {
        // The address list posted on the EventBus goes to the presenter, which answers through
        // showAddresses.
        presenter.onAddressesFetched(response)
    }
}
