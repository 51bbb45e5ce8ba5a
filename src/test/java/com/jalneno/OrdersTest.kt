/*
 * Robolectric tests of the Orders tab for signed-in users: their event tickets, the ticket detail
 * pager, transfers and transfers back, instalment rows that copy, share or generate payment codes,
 * the analysis link, and store orders. `openOrdersTab` signs a user in, launches MainActivity and
 * selects the tab. `current` treats the last child of that tab's NavHostFragment as the screen in
 * front. `recyclerItem` forces a measure and layout so a row's holder exists. Tests check the stub
 * server's records as well as the screens.
 */
package com.jalneno

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.jalneno.stubserver.int
import com.jalneno.stubserver.str
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.ui.custom.FullScreenQrCodeDialog
import com.jalneno.ui.fragment.EventOrderDetailFragment
import com.jalneno.ui.fragment.OrdersFragment
import com.jalneno.ui.fragment.StoreOrderDetailFragment
import com.jalneno.ui.fragment.TicketDetailFragment
import com.jalneno.ui.fragment.TicketOrdersFragment
import com.jalneno.ui.fragment.TicketTransferFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class OrdersTest : AppTest() {

    /**
     * Replaced on every `openOrdersTab` call, so after a second call the helpers read the newer
     * activity.
     */
    private lateinit var activity: MainActivity

    /** Starts the app and taps the Orders item of the bottom navigation. */
    private fun openOrdersTab(email: String? = "ana@example.com"): OrdersFragment {
        // A null email skips sign-in and leaves the app signed out.
        email?.let { signInAs(it) }
        activity = launchMain().get()
        activity.getBottomNavView()!!.selectedItemId = R.id.orders
        idle()
        return current() as OrdersFragment
    }

    private fun current(): Fragment {
        // The Orders tab's host is found by its fragment tag, and its most recently added child is
        // taken as the screen in front.
        val host = activity.supportFragmentManager.findFragmentByTag("BottomNavManager#3") as NavHostFragment
        return host.childFragmentManager.fragments.last()
    }

    /**
     * Waits until the adapter has more than `position` rows; for example, position 4 needs at
     * least 5. It then lays the list out 320 px wide and at most 2000 px tall, so holders exist
     * for the rows that fit.
     */
    private fun recyclerItem(recycler: RecyclerView, position: Int): View {
        waitUntil("row $position") { (recycler.adapter?.itemCount ?: 0) > position }
        recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        recycler.layout(0, 0, 320, recycler.measuredHeight)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, so "f0" is the first
     * page, the tickets page.
     */
    private fun ticketsPage(orders: OrdersFragment) = orders.childFragmentManager.findFragmentByTag("f0") as TicketOrdersFragment

    /** Opens the ticket detail of the upcoming event card at [position]. */
    private fun openTicket(position: Int, email: String = "ana@example.com"): TicketDetailFragment {
        // Signs in the given user and opens a fresh activity each time, then taps the
        // upcoming-event card at `position`.
        val page = ticketsPage(openOrdersTab(email)).requireView()
        recyclerItem(page.findViewById(R.id.recycler_future_tickets_list), position).performClick()
        idle()
        return current() as TicketDetailFragment
    }

    private fun ticketView(detail: TicketDetailFragment, position: Int = 0): View {
        val pager = detail.requireView().findViewById<ViewPager2>(R.id.ticket_detail_pager)
        // Moves to the page with no animation, then uses the same position for the row in the
        // pager's inner RecyclerView.
        pager.setCurrentItem(position, false)
        idle()
        return recyclerItem(pager.getChildAt(0) as RecyclerView, position)
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun confirmDialog() {
        // The cast fails unless the latest dialog is a MaterialDialog; pressing its positive
        // button and idling lets the confirmed request begin.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
    }

    /**
     * `!!` throws if the server has no issued ticket with this id.
     */
    private fun ticket(id: Int) = server.find("issued_tickets", id)!!

    @Test
    fun myTickets_showsUpcomingAndPastEventsOfTheSignedInUser() {
        val page = ticketsPage(openOrdersTab()).requireView()
        val future = page.findViewById<RecyclerView>(R.id.recycler_future_tickets_list)
        val first = recyclerItem(future, 0)
        assertEquals("Festival de Verão", text(first, R.id.text_ticket_list_item_title))
        assertEquals("2 ingresso(s)", text(first, R.id.ticket_quantity))
        // The signed-in user has 5 upcoming event cards.
        assertEquals(5, future.adapter!!.itemCount)
        val past = recyclerItem(page.findViewById(R.id.recycler_past_tickets_list), 0)
        assertEquals("Show de Primavera", text(past, R.id.text_ticket_list_item_title))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.previous_events_header).visibility)
        assertTrue(activity.getBottomNavView()!!.visibility == View.VISIBLE)
    }

    @Test
    fun myTickets_signedOut_asksToSignIn_and_aUserWithoutTicketsSeesTheEmptyState() {
        val page = ticketsPage(openOrdersTab(email = null)).requireView()
        val button = page.findViewById<View>(R.id.login_needed_button)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // The sign-in screen must be the next activity started.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, started.component!!.className)

        // carla has bought nothing
        val carlaPage = ticketsPage(openOrdersTab("carla@example.com")).requireView()
        waitUntil("empty state") { carlaPage.findViewById<View>(R.id.no_tickets_title).visibility == View.VISIBLE }
        // When a user is signed in, the sign-in button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, carlaPage.findViewById<View>(R.id.login_needed_button).visibility)
    }

    @Test
    fun ticketDetail_showsEachTicketWithItsQrCode_andOpensItFullScreen() {
        val detail = openTicket(0)
        val page = ticketView(detail)
        assertEquals("Festival de Verão", text(page, R.id.event_name))
        // The page count shows the position and the total, in this case the first of two tickets.
        assertEquals("1 de 2", text(page, R.id.page_count))
        assertEquals("Pedido #1", text(page, R.id.order_number))
        assertEquals("2º lote - R$ 132,00", text(page, R.id.ticket_price))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.info_button).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.button_transfer).visibility)
        // The bottom navigation is hidden while a ticket detail is open.
        assertEquals(View.GONE, activity.getBottomNavView()!!.visibility)
        page.findViewById<View>(R.id.qrcode).performClick()
        idle()
        // Tapping the QR code adds a full-screen dialog fragment under its own tag.
        assertNotNull(detail.childFragmentManager.findFragmentByTag("QR_CODE_DIALOG") as? FullScreenQrCodeDialog)
    }

    /**
     * Opens the transfer sheet from the first ticket, fills in the email and sends it, then
     * returns the sheet without waiting, so callers wait for the confirmation or the error.
     */
    private fun transferTo(detail: TicketDetailFragment, email: String): TicketTransferFragment {
        ticketView(detail).findViewById<View>(R.id.button_transfer).performClick()
        idle()
        val sheet = detail.childFragmentManager.findFragmentByTag("TicketTransferFragment") as TicketTransferFragment
        sheet.requireView().findViewById<TextView>(R.id.edit_email_input).text = email
        sheet.requireView().findViewById<View>(R.id.send_button).performClick()
        return sheet
    }

    @Test
    fun transfer_movesTheTicketToTheUserOfTheEmail() {
        val detail = openTicket(0)
        val sheet = transferTo(detail, "bruno@example.com")
        waitUntil("confirmation") { ShadowDialog.getLatestDialog() is MaterialDialog }
        confirmDialog()
        // The server record must move ticket 1 from user 1 to user 2 and keep user 1 as its
        // sender.
        waitUntil("transfer") { ticket(1).int("owner_user_id") == 2 }
        waitUntil("sheet closed") { !sheet.isAdded }
        assertEquals(1, ticket(1).int("transferred_from_user_id"))
        val page = ticketView(detail)
        assertEquals("Ingresso transferido", text(page, R.id.status))
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.button_transfer).visibility)

        // Opening the transfer of the other ticket does not mark it with the first transfer
        ticketView(detail, 1).findViewById<View>(R.id.button_transfer).performClick()
        idle()
        assertEquals(View.VISIBLE, ticketView(detail, 1).findViewById<View>(R.id.button_transfer).visibility)
    }

    @Test
    fun transfer_toAnUnknownEmail_isReportedAndMovesNothing() {
        val detail = openTicket(0)
        val sheet = transferTo(detail, "ninguem@example.com")
        val container = sheet.requireView().findViewById<TextInputLayout>(R.id.edit_email_container)
        // The error is shown on the email field of the sheet itself.
        waitUntil("error") { container.error != null }
        assertEquals("Nenhum usuário encontrado com o e-mail ninguem@example.com", container.error.toString())
        // Ticket 1 stays with user 1 when the email matches no user.
        assertEquals(1, ticket(1).int("owner_user_id"))
        // the ticket screen beneath shows no second report of it
        assertTrue(ShadowDialog.getLatestDialog() !is MaterialDialog)
    }

    @Test
    fun transferBack_returnsAReceivedTicketToItsSender() {
        // bruno received ana's ticket for "Peça: O Auto"
        val detail = openTicket(0, "bruno@example.com")
        val page = ticketView(detail)
        assertEquals("Peça: O Auto", text(page, R.id.event_name))
        page.findViewById<View>(R.id.button_transfer_back).performClick()
        idle()
        confirmDialog()
        waitUntil("transfer back") { ticket(4).int("owner_user_id") == 1 }
        waitUntil("page") { text(ticketView(detail), R.id.status) == "Ingresso devolvido" }
    }

    @Test
    fun orderDetail_listsTheInstalments_copiesSharesAndGeneratesTheirBoletos() {
        // Order 3's first instalment already has a barcode, so it offers copy and share; the
        // second has none, so it offers generate.
        val detail = openTicket(1) // Noite do Samba, waiting for payment by boleto
        val page = ticketView(detail)
        assertEquals("Aguardando pagamento", text(page, R.id.status))
        assertEquals("Ingresso #301", text(page, R.id.ticket_number))
        page.findViewById<View>(R.id.button_billet_order_details).performClick()
        idle()
        val order = current() as EventOrderDetailFragment
        val recycler = order.requireView().findViewById<RecyclerView>(R.id.recycler)
        val first = recyclerItem(recycler, 0)
        assertEquals("Vencimento: 28/12/2026", text(first, R.id.expiration_date))
        assertEquals("R$ 115,50", text(first, R.id.billet_value))
        first.findViewById<View>(R.id.copy_content).performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
        // The clipboard must hold exactly the barcode stored on the server.
        assertEquals(server.find("orders", 3)!!.getAsJsonArray("installments")[0].asJsonObject.str("barcode"),
            clipboard.primaryClip!!.getItemAt(0).text.toString())
        first.findViewById<View>(R.id.share).performClick()
        // Share goes through a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)

        val second = recyclerItem(recycler, 1)
        assertEquals(View.GONE, second.findViewById<View>(R.id.copy_content).visibility)
        assertRecycledRowsShowOnlyTheirButtons(recycler)
        second.findViewById<View>(R.id.generate_installment).performClick()
        // `recyclerItem` lays the list out again on each poll, so row 1 is bound again with the
        // new code.
        waitUntil("generated") { recyclerItem(recycler, 1).findViewById<View>(R.id.copy_content).visibility == View.VISIBLE }
        assertNotNull(server.find("orders", 3)!!.getAsJsonArray("installments")[1].asJsonObject.str("barcode"))
    }

    /** Binds each of the first two rows' holders to the other instalment, as the list does when it recycles rows. */
    private fun assertRecycledRowsShowOnlyTheirButtons(recycler: RecyclerView) {
        val (coded, uncoded) = listOf(0, 1).map { recycler.findViewHolderForAdapterPosition(it)!! }
        recycler.adapter!!.bindViewHolder(coded, 1)
        recycler.adapter!!.bindViewHolder(uncoded, 0)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.copy_content, R.id.share).map { coded.itemView.findViewById<View>(it).visibility })
        assertEquals(View.GONE, uncoded.itemView.findViewById<View>(R.id.generate_installment).visibility)
        recycler.adapter!!.notifyDataSetChanged()
    }

    @Test
    fun pixOrderDetail_offersCopyOrGenerateForEachInstalment() {
        // Adds an instalment with a null Pix code to order 4, so one row has a code and the other
        // does not.
        server.find("orders", 4)!!.getAsJsonArray("installments").add(com.google.gson.JsonParser.parseString(
            """{"id": 2, "number": 2, "amount": 49.5, "expiration_date": "2027-01-20 23:59:59", "pix_code": null}"""))
        ticketView(openTicket(3)).findViewById<View>(R.id.button_billet_order_details).performClick() // Rock na Praça, by Pix
        idle()
        val recycler = (current() as EventOrderDetailFragment).requireView().findViewById<RecyclerView>(R.id.recycler)
        assertEquals(View.VISIBLE, recyclerItem(recycler, 0).findViewById<View>(R.id.share).visibility)
        assertEquals(View.VISIBLE, recyclerItem(recycler, 1).findViewById<View>(R.id.generate_installment).visibility)
        assertRecycledRowsShowOnlyTheirButtons(recycler)
    }

    @Test
    fun orderUnderAnalysis_opensItsAnalysisPage() {
        val detail = openTicket(4) // Jazz ao Luar, under analysis
        val page = ticketView(detail)
        assertEquals("Em análise", text(page, R.id.status))
        page.findViewById<View>(R.id.button_accelerate_analysis).performClick()
        // `peekNextStartedActivity` does not remove the intent from the queue, so the
        // `nextStartedActivity` call below still finds it.
        waitUntil("analysis page") { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("/api/orders/5/review"))
    }

    @Test
    fun storeOrders_switchToProducts_andOpenAnOrder() {
        val orders = openOrdersTab()
        // Tab 1 is the store orders page, which the pager tags "f1".
        orders.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
        val page = orders.childFragmentManager.findFragmentByTag("f1")!!.requireView()
        val row = recyclerItem(page.findViewById(R.id.order_list_recycler), 0)
        assertTrue(visibleTexts(row).contains("Pedido #1"))
        assertTrue(visibleTexts(row).contains("R$ 159,70"))
        row.performClick()
        idle()
        val detail = current() as StoreOrderDetailFragment
        val view = detail.requireView()
        // The details container becomes visible once the order has loaded.
        waitUntil("order") { view.findViewById<View>(R.id.orders_details_container).visibility == View.VISIBLE }
        assertEquals("Retirada na loja", text(view, R.id.shipping_title))
        assertEquals("Arena Praia, bilheteria 2 - Florianópolis\n\nSeg a sex, das 10h às 18h", text(view, R.id.shipping_description))
        assertEquals("Cartão de crédito", text(view, R.id.payment_method_name))
        // An approved payment is shown in the app's success green.
        assertEquals(activity.getColor(R.color.greenSuccess), view.findViewById<TextView>(R.id.status_payment_approved).currentTextColor)
        // This order has two products.
        assertEquals(2, view.findViewById<RecyclerView>(R.id.product_list_recycler).adapter!!.itemCount)
        assertNotNull(view.findViewById<android.widget.ImageView>(R.id.order_qr_code).drawable)
    }
}
