/*
 * Drives ticket checkout end to end against the stub server. Each test opens an event as a
 * notification intent would and taps buy. It then follows the nav graph through ticket selection,
 * order review, questions, address and payment. Along the way it checks both the screens' texts
 * and the records the server kept, such as reservations, orders and phone codes. Helpers find the
 * visible NavHostFragment's current screen and poll until a fragment type and a view condition
 * match, because server answers arrive later on the main thread. Dialogs are read through
 * Robolectric's latest-dialog shadow, so every dialog check applies to the most recently shown
 * one.
 */
package com.jalneno

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.jalneno.stubserver.int
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.activity.PhoneVerificationActivity
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.ui.fragment.AddressFragment
import com.jalneno.ui.fragment.EventDetailFragment
import com.jalneno.ui.fragment.OrderReviewFragment
import com.jalneno.ui.fragment.PaymentMethodsFragment
import com.jalneno.ui.fragment.PaymentPixSuccessFragment
import com.jalneno.ui.fragment.QuestionsFragment
import com.jalneno.ui.fragment.SeatsMapFragment
import com.jalneno.ui.fragment.TicketSelectionFragment
import com.jalneno.util.SeatsAppInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class CheckoutTest : AppTest() {

    /**
     * Set by buy, which every test calls before touching activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    /**
     * Gives the current destination of whichever NavHostFragment is visible, through its primary
     * navigation fragment; it is null while none is visible.
     */
    private fun screen(): Fragment? = activity.supportFragmentManager.fragments
        .firstOrNull { it is NavHostFragment && it.isVisible }?.childFragmentManager?.primaryNavigationFragment

    /**
     * Polls until the current screen is a T whose view passes ready, then looks the screen up
     * again and returns it. It fails after waitUntil's default 10 s.
     */
    private inline fun <reified T : Fragment> await(crossinline ready: (View) -> Boolean = { true }): T {
        waitUntil(T::class.java.simpleName) { (screen() as? T)?.view?.let(ready) == true }
        return screen() as T
    }

    /** Opens the event as a push notification does, then taps its buy button. */
    private fun buy(eventId: String) {
        controller = launchMain(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("fromNotification", true).putExtra("eventId", eventId).putExtra("isGroup", false))
        // The detail counts as loaded once its information container is visible; only then is buy
        // tapped.
        await<EventDetailFragment> { it.findViewById<View>(R.id.information_container).visibility == View.VISIBLE }
            .requireView().findViewById<View>(R.id.floating_button).performClick()
        idle()
    }

    private fun tickets(): RecyclerView {
        // Waits until the list has rows, that is, until the event's ticket types have arrived.
        val fragment = await<TicketSelectionFragment> { (it.findViewById<RecyclerView>(R.id.recycler_ticket_selection_list).adapter?.itemCount ?: 0) > 0 }
        return fragment.requireView().findViewById(R.id.recycler_ticket_selection_list)
    }

    private fun row(name: String): View {
        val list = tickets()
        // Forces a measure and layout at 1000 by 3000 so the RecyclerView creates child views for
        // its rows; a row below that height would not be found.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000); idle()
        // Picks the first child whose visible texts contain name exactly; first throws
        // NoSuchElementException if none does.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { name in visibleTexts(it) }
    }

    /**
     * Finds the row again for every tap, so each click goes to the view bound after the previous
     * tap's idle.
     */
    private fun add(name: String, times: Int = 1) = repeat(times) { row(name).findViewById<View>(R.id.ticket_selection_item_quantity_add).performClick(); idle() }
    private fun count(name: String) = row(name).findViewById<android.widget.TextView>(R.id.ticket_selection_item_quantity_value).text.toString()
    /**
     * Clicks the floating button of whatever screen is current, so the same call continues from
     * ticket selection, the seat map or payment methods.
     */
    private fun tapContinue() { screen()!!.requireView().findViewById<View>(R.id.floating_button).performClick(); idle() }

    /**
     * The cast throws while no dialog has been shown yet, which is why the polls below wrap
     * dialogText in runCatching.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    private fun dialogText() = visibleTexts(dialog().view).joinToString(" | ")
    private fun confirmDialog(code: String? = null) {
        val d = dialog()
        // Types into the ticket-code field if the dialog has one, otherwise into the coupon field.
        // An empty string is typed as given; null types nothing.
        code?.let { d.view.findViewById<EditText>(R.id.ticket_code_input ).let { f -> (f ?: d.view.findViewById(R.id.coupon_code_input)).setText(it) } }
        d.getActionButton(WhichButton.POSITIVE).performClick(); idle()
    }

    private fun reservedQuantities(userId: Int, eventId: Int) = server.list("reservations").map { it.asJsonObject }
        .filter { it.int("user_id") == userId && it.int("event_id") == eventId }
        .flatMap { it.getAsJsonArray("items").map { i -> i.asJsonObject.int("ticket_type_id") to i.asJsonObject.int("quantity") } }

    /**
     * The review screen counts as ready once values_container is visible.
     */
    private fun review() = await<OrderReviewFragment> { it.findViewById<View>(R.id.values_container).visibility == View.VISIBLE }.requireView()

    @Test
    fun choosesTicketsReservesThemAndReviewsTheOrder() {
        signInAs("ana@example.com")
        buy("101")
        add("Pista")
        tickets().adapter!!.notifyDataSetChanged() // the rows are bound again, as after a scroll
        add("Pista")
        // Camarote goes to 1 and is removed again below, so only Pista should reach the
        // reservation.
        add("Camarote", 1)
        row("Camarote").findViewById<View>(R.id.ticket_selection_item_quantity_remove).performClick(); idle()
        assertEquals("2", count("Pista")); assertEquals("0", count("Camarote"))
        tapContinue()
        val texts = visibleTexts(review())
        // A single item, type 1 at quantity 2: the Camarote line at 0 is not sent.
        assertEquals(listOf(1 to 2), reservedQuantities(1, 101))
        // Two Pista tickets give 200,00 in tickets plus 20,00 in fees, 220,00 in total. Currency
        // formatting can put a non-breaking space after R$, so that space is replaced before
        // comparing.
        listOf("Festival de Verão", "Pista", "2", "Ingressos: R\$ 200,00", "Taxas: R\$ 20,00", "Total: R\$ 220,00")
            .forEach { assertTrue("$it in $texts", texts.any { t -> t.replace('\u00a0', ' ') == it }) }
    }

    @Test
    fun quantitiesStayWithinMinimumAndMaximum() {
        signInAs("ana@example.com")
        buy("102")
        // A single tap takes the table straight to 4 and then disables add, so 4 is both its
        // minimum and its maximum.
        add("Mesa para 4")
        assertEquals("4", count("Mesa para 4"))
        assertTrue(!row("Mesa para 4").findViewById<View>(R.id.ticket_selection_item_quantity_add).isEnabled)
    }

    @Test
    fun refusedReservationRestoresTheListAndNothingChosenIsReported() {
        signInAs("ana@example.com")
        buy("101")
        // Three Camarote are asked for while the refusal names only 2 left, so the server turns
        // the reservation down.
        add("Camarote", 3)
        tapContinue()
        // Wrapped in runCatching because no dialog exists until the refusal arrives.
        waitUntil("refusal") { runCatching { "Restam apenas 2 ingressos de Camarote" in dialogText() }.getOrDefault(false) }
        dialog().dismiss(); idle()
        // After the refusal the list is back to its 4 ticket types with nothing chosen, and no
        // reservation was stored.
        assertEquals(4, tickets().adapter!!.itemCount)
        assertEquals("0", count("Camarote"))
        assertTrue(reservedQuantities(1, 101).isEmpty())
        // With nothing chosen, continuing shows select_tickets_error instead of moving on.
        tapContinue()
        assertTrue(dialogText().contains(activity.getString(R.string.select_tickets_error)))

        // The coded ticket's row bound to Pista, as the list does when it recycles rows, drops the lock
        val locked = tickets().getChildViewHolder(row("Convidado"))
        assertEquals(View.VISIBLE, locked.itemView.findViewById<View>(R.id.image_event_purchase_lock).visibility)
        tickets().adapter!!.bindViewHolder(locked, 0)
        assertEquals(View.GONE, locked.itemView.findViewById<View>(R.id.image_event_purchase_lock).visibility)
    }

    @Test
    fun ticketWithCodeAsksForItAndAnEmptyCodeAddsNothing() {
        signInAs("ana@example.com")
        buy("101")
        // The code dialog opens on add; confirming it empty leaves the count at 0.
        add("Convidado"); confirmDialog("")
        assertEquals("0", count("Convidado"))
        add("Convidado"); confirmDialog("VIP2027")
        assertEquals("1", count("Convidado"))
        tapContinue()
        // Under the minimum tax, its tooltip reads in the checkout's words
        review().findViewById<View>(R.id.minimum_tax_tooltip).performClick(); idle()
        // The tooltip is read from the last PopupWindow the application shadow recorded, and must
        // hold exactly one line.
        assertEquals(listOf("Há uma taxa mínima por transação."), visibleTexts(shadowOf(activity.application).latestPopupWindow.contentView))
        // Convidado is reserved as ticket type 3, quantity 1.
        assertEquals(listOf(3 to 1), reservedQuantities(1, 101))
    }

    @Test
    fun signsInWhenNeededAndReportsAMissingCpf() {
        // Not signed in, so continuing must start SignInActivity for a result.
        buy("101")
        add("Pista")
        tapContinue()
        // Takes the recorded start off Robolectric's queue; the same call again would return the
        // next one.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, started.intent.component!!.className)
        // The sign-in happens behind the sign-in screen, and result code 1 is then delivered for
        // its request. The account used has no CPF, so the flow stops at no_cpf_error.
        signInAs("bruno@example.com")
        shadowOf(activity).receiveResult(started.intent, 1, null); idle()
        assertTrue(dialogText().contains(activity.getString(R.string.no_cpf_error)))
        dialog().dismiss()
        // With ana signed in, continuing again reaches review and reserves one Pista.
        signInAs("ana@example.com")
        tapContinue()
        review()
        assertEquals(listOf(1 to 1), reservedQuantities(1, 101))
    }

    @Test
    fun picksSeatsOnTheMapAndReservesThem() {
        // Turns seats on in the stub's stored record for event 109 before the app loads it, so buy
        // leads to the seat map instead of the ticket list.
        server.find("events", 109)!!.addProperty("seats_enable", true)
        signInAs("ana@example.com")
        buy("109")
        val map = await<SeatsMapFragment>().requireView().findViewById<WebView>(R.id.webview_seats_map)
        waitUntil("map") { shadowOf(map).lastLoadedUrl != null }
        // Robolectric's WebView renders nothing, so the page at the last loaded URL is fetched
        // directly. It must mention seat A1 and the AndroidPOS bridge call.
        val page = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(shadowOf(map).lastLoadedUrl).build()).execute().body!!.string()
        assertTrue("A1" in page && "AndroidPOS.objectSelected" in page)
        val bridge = shadowOf(map).getJavascriptInterface("AndroidPOS") as SeatsAppInterface
        // Calls the registered AndroidPOS interface as the page script would: render, select A1
        // and A2 for ticket 5, then deselect A2, leaving only A1.
        bridge.onChartRendered(); bridge.objectSelected("A1", 5, false); bridge.objectSelected("A2", 5, false)
        bridge.objectDeselected("A2", 5); idle()
        tapContinue()
        assertTrue(visibleTexts(review()).contains("A1"))
        val reservation = server.list("reservations").first().asJsonObject
        // The reservation carries the hold token that ends the map URL after token=.
        assertEquals(shadowOf(map).lastLoadedUrl.substringAfter("token="), reservation.get("seats_hold_token").asString)
        // One seat of ticket type 5 is reserved.
        assertEquals(listOf(5 to 1), reservedQuantities(1, 109))
    }

    @Test
    fun couponLowersTheTotalAndAnInvalidOneKeepsTheUserInCheckout() {
        signInAs("ana@example.com")
        buy("101")
        add("Pista", 2)
        tapContinue()
        review().findViewById<View>(R.id.insert_coupon).performClick(); idle()
        // An unknown coupon is refused with an error dialog, and review stays current.
        confirmDialog("NAOEXISTE")
        waitUntil("coupon refusal") { "Cupom inválido ou expirado" in dialogText() }
        dialog().dismiss(); idle()
        // The cast throws if the refusal navigated away from review.
        screen() as OrderReviewFragment
        review().findViewById<View>(R.id.insert_coupon).performClick(); idle()
        confirmDialog("VERAO10")
        // The discount line appears once the coupon is accepted. Two Pista give 220,00 as in the
        // first test, and 20,00 off leaves 200,00.
        waitUntil("discount") { review().findViewById<View>(R.id.discount_value).visibility == View.VISIBLE }
        val texts = visibleTexts(review()).map { it.replace('\u00a0', ' ') }
        assertTrue(texts.toString(), "Desconto: -R$ 20,00" in texts && "Total: R$ 200,00" in texts)
    }

    @Test
    fun unverifiedPhoneIsAskedToVerify() {
        // This account's phone is not verified, so paying from review asks to verify it first.
        signInAs("carla@example.com")
        buy("101")
        add("Pista")
        tapContinue()
        review().findViewById<View>(R.id.floating_button).performClick()
        waitUntil("verify question") { runCatching { activity.getString(R.string.verification_confirmation) in dialogText() }.getOrDefault(false) }
        confirmDialog()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PhoneVerificationActivity::class.java.name, started.intent.component!!.className)
        // Once the phone is verified, the order goes on to the address
        val verification = Robolectric.buildActivity(PhoneVerificationActivity::class.java, started.intent).setup()
        val verify = verification.get()
        verify.findViewById<View>(R.id.send_code_button).performClick()
        // The stub stores each sent code in phone_codes; the one it stored is typed back.
        waitUntil("code sent") { server.list("phone_codes").size() == 1 }
        verify.findViewById<EditText>(R.id.code_input).setText(server.list("phone_codes")[0].asJsonObject.get("code").asString)
        verify.findViewById<View>(R.id.verify_button).performClick()
        // A finishing activity means verification is done and its result is set.
        waitUntil("verified") { verify.isFinishing }
        verification.pause().stop().destroy()
        // Passes on whatever result code the verification activity set.
        shadowOf(activity).receiveResult(started.intent, shadowOf(verify).resultCode, null); idle()
        // Once verified, checkout moves on to the address screen.
        await<AddressFragment>()
    }

    @Test
    fun answersTheQuestionsThenChoosesTheAddressAndOpensPaymentMethods() {
        signInAs("ana@example.com")
        buy("102")
        add("Mesa para 4")
        tapContinue()
        review().findViewById<View>(R.id.floating_button).performClick()
        val questions = await<QuestionsFragment>().requireView()
        val list = questions.findViewById<RecyclerView>(R.id.recycler_question_list)
        // A taller layout than the ticket list gets, so every question row has a view holder.
        list.measure(0, 0); list.layout(0, 0, 1000, 10000); idle()
        questions.findViewById<View>(R.id.floating_button).performClick(); idle()
        // With no answers typed, continuing shows questions_required_error.
        assertTrue(dialogText().contains(activity.getString(R.string.questions_required_error)))
        dialog().dismiss()
        (0 until 4).forEach { i ->
            list.findViewHolderForAdapterPosition(i * 2)!!.itemView.findViewById<EditText>(R.id.question_answer).setText("Titular $i")
        }
        // Only positions 0, 2, 4 and 6 got answers, four in all, with the odd rows left blank.
        // That passes, and the model below holds exactly 4 answers.
        questions.findViewById<View>(R.id.floating_button).performClick(); idle()
        // Ready once the address list has a row.
        val address = await<AddressFragment> { (it.findViewById<android.view.ViewGroup>(R.id.address_list).childCount) > 0 }
        val nav = androidx.navigation.fragment.NavHostFragment.findNavController(address)
        val row = address.requireView().findViewById<android.view.ViewGroup>(R.id.address_list).getChildAt(0)
        assertTrue(visibleTexts(row).first().startsWith("Av. Paulista, 1000"))
        // Tapping an address goes straight to payment methods.
        row.performClick(); idle()
        assertEquals(R.id.paymentMethodsScreen, nav.currentDestination!!.id)
        // The CheckoutViewModel scoped to the checkout graph's back-stack entry, the same instance
        // the checkout screens share.
        val model = androidx.lifecycle.ViewModelProvider(nav.getBackStackEntry(R.id.checkout))[com.jalneno.viewmodel.CheckoutViewModel::class.java]
        assertEquals(1, model.addressId.value)
        assertEquals(4, model.eventCheckout.value!!.questionsAnswers!!.size)
        // paying: a question made required since is refused; then the answers and the address stay on the order
        await<PaymentMethodsFragment> { it.findViewById<View>(R.id.paymentMethodsContainer).visibility == View.VISIBLE }
            .requireView().findViewById<View>(R.id.pix_method_container).performClick(); idle()
        // Makes the last stored question required after the answers were taken, so the order is
        // refused. The flag is cleared again before the retry.
        val diet = server.list("event_questions").last().asJsonObject.apply { addProperty("required", true) }
        tapContinue()
        waitUntil("refusal") { runCatching { "Responda as perguntas obrigatórias" in dialogText() }.getOrDefault(false) }
        dialog().dismiss(); diet.addProperty("required", false)
        tapContinue()
        await<PaymentPixSuccessFragment>()
        // The stored order keeps all 4 answers and address 1.
        val order = server.list("orders").last().asJsonObject
        assertEquals(4, order.getAsJsonArray("questions_answers").size())
        assertEquals(1, order.int("user_address_id"))
    }
}
