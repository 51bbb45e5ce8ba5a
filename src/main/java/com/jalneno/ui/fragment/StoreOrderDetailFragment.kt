/*
 * Shows one store order. On view creation it attaches itself to the presenter and asks it to load
 * the order for the storeId and orderId taken from the navigation arguments. Each overridden view
 * method fills one section of the screen: products, title, shipping, payment, status, QR code and
 * container visibility. An EventBus subscriber passes the order inside a received response to
 * presenter.onOrderLoaded.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import com.data.model.store.server.StoreGetOrderResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentStoreOrderDetailBinding
import com.jalneno.extensions.gone
import com.jalneno.extensions.renderBase64
import com.jalneno.extensions.visible
import com.jalneno.presenter.StoreOrderDetailPresenter
import com.jalneno.ui.adapter.StoreOrderProductListAdapter
import com.jalneno.ui.decoration.VerticalSpaceItemDecoration
import com.jalneno.view.StoreOrderDetailView
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

class StoreOrderDetailFragment : BaseFragment<FragmentStoreOrderDetailBinding>(),
  StoreOrderDetailView {

  @Inject
  lateinit var presenter: StoreOrderDetailPresenter

  /**
   * Lazy, so navArgs are only read on first use in onViewCreated, once the fragment's arguments
   * exist.
   */
  private val orderId by lazy { args.orderId }
  private val storeId by lazy { args.storeId }

  private val args: StoreOrderDetailFragmentArgs by navArgs()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The view is attached before the load request, so results produced by getOrderData have a
    // view to reach.
    presenter.takeView(this)
    presenter.getOrderData(storeId, orderId)
  }

  override fun initProductList(productList: List<StoreGetOrderResponse.StoreOrder.Product>) {
    binding.productListRecycler.adapter = StoreOrderProductListAdapter(productList, requireActivity())
    // Each call adds one more 20-spacing decoration on top of any added earlier to the same
    // RecyclerView.
    binding.productListRecycler.addItemDecoration(VerticalSpaceItemDecoration(20))
  }

  override fun setStoreData(orderData: StoreGetOrderResponse.StoreOrder) {
    binding.pageTitle.text = getString(R.string.order_number, orderData.orderId)
  }

  override fun setupShippingDetails(orderData: StoreGetOrderResponse.StoreOrder) {
    binding.apply {
      // Shipping codes other than these four leave the title, description and logo unchanged.
      when (orderData.shippingCode) {
        "flat.flat" -> {
          shippingTitle.text = getString(R.string.loggi)
          shippingDescription.text = orderData.shippingAddress
          shippingLogo.setImageResource(R.drawable.ic_loggi)
        }
        "pickup.pickup" -> {
          shippingTitle.text = getString(R.string.store_pick_up)

          // Without both pickup fields the text is blank and falls back to shippingAddress.
          val shippingDescriptionText = listOfNotNull(orderData.configPickupAddress,
            orderData.configPickupOfficeHours).joinToString("\n\n")
          // With only a pickup address "A" the text is "A". With address and hours "H" it is
          // "A\n\nH". With neither it is blank, so shippingAddress is used.
          shippingDescription.text =
            shippingDescriptionText.ifBlank { orderData.shippingAddress }
          shippingLogo.setImageResource(R.drawable.ic_pick_up)
        }
        "correios.04014" -> {
          shippingTitle.text = getString(R.string.sedex)
          shippingDescription.text = orderData.shippingAddress
          shippingLogo.setImageResource(R.drawable.ic_correios)
        }
        "correios.04510" -> {
          shippingTitle.text = getString(R.string.pac)
          shippingDescription.text = orderData.shippingAddress
          shippingLogo.setImageResource(R.drawable.ic_correios)
        }
      }
    }
  }

  override fun setupPaymentDetails(paymentCode: String) {
    binding.apply {
      // Any other payment code leaves the logo and name as they are.
      when (paymentCode) {
        "ingresse_bank_slip" -> {
          paymentMethodLogo.setImageResource(R.drawable.ic_barcode_billet_white)
          paymentMethodName.text = getString(R.string.billet)}
        "ingresse_pix" -> {
          paymentMethodLogo.setImageResource(R.drawable.ic_pix_white)
          paymentMethodName.text = getString(R.string.pix)}
        "ingresse_credit_card" -> {
          paymentMethodLogo.setImageResource(R.drawable.ic_white_credit_card)
          paymentMethodName.text = getString(R.string.credit_card)}
      }
    }
  }

  override fun setupStatus(orderStatusId: Int) {
    binding.apply {
      // Only the single step matching the id turns green. For example, 18 colours statusSent but
      // not the received or approved steps. Ids not listed change nothing.
      when (orderStatusId) {
        1 -> {
          statusOrderReceived.setTextColor(requireContext().getColor(R.color.greenSuccess))
          // requireContext throws if the fragment is detached, whereas context?. simply skips the
          // tint then.
          statusOrderReceived.compoundDrawableTintList = context?.getColorStateList(R.color.greenSuccess)
        }
        15 -> {
          statusPaymentApproved.setTextColor(requireContext().getColor(R.color.greenSuccess))
          statusPaymentApproved.compoundDrawableTintList = context?.getColorStateList(R.color.greenSuccess)
        }
        18 -> {
          statusSent.setTextColor(requireContext().getColor(R.color.greenSuccess))
          statusSent.compoundDrawableTintList = context?.getColorStateList(R.color.greenSuccess)
        }
        5 -> {
          statusShipped.setTextColor(requireContext().getColor(R.color.greenSuccess))
          statusShipped.compoundDrawableTintList = context?.getColorStateList(R.color.greenSuccess)
        }
        7 -> {
          // A cancelled order swaps the whole status group for the cancelled label instead of
          // colouring a step.
          statusOrderCancelled.visible()
          statusGroup.gone()
        }
      }
    }
  }

  override fun setupQrCode(qrCode: String) {
    binding.orderQrCode.setImageBitmap(qrCode.renderBase64(requireContext()))
  }

  override fun setVisible() {
    binding.ordersDetailsContainer.visible()
  }

  @Subscribe
  fun onEvent(storeGetOrderResponse: StoreGetOrderResponse) {
    storeGetOrderResponse.storeOrder?.let { presenter.onOrderLoaded(it) }
  }

  /**
   * Inflated without a parent container, using the fragment's own layoutInflater.
   */
  override fun getViewBinding() = FragmentStoreOrderDetailBinding.inflate(layoutInflater)
}
