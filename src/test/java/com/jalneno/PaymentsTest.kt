/*
 * Drives the ticket checkout and the store checkout through MainActivity against the stub server,
 * from a reservation or cart to each payment method's result screen. Each test first seeds server
 * state, such as a reservation made by reserve, wallet moves, stored cards or a cart. It then
 * opens the payment methods with openPaymentMethods or openStorePaymentMethods, which set activity
 * and nav; screen, click, text and at read those fields, so they must be set first. Clicks and
 * typing are followed by frame so the main looper runs posted work. Results are checked both on
 * screen and in the server's lists, such as orders and issued_tickets.
 */
package com.jalneno

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.data.DataApplication
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.jalneno.stubserver.cartOf
import com.jalneno.stubserver.checkoutOf
import com.jalneno.stubserver.walletBalance
import com.jalneno.stubserver.walletMove
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.fragment.InstallmentOptionsFragment
import com.jalneno.util.CardFlag
import com.jalneno.util.PaymentsUtil
import com.jalneno.viewmodel.CheckoutViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.afollestad.materialdialogs.actions.getActionButton

class PaymentsTest : AppTest() {

    /**
     * Set by openPaymentMethods, openStorePaymentMethods or the cards test; reading either before
     * then throws UninitializedPropertyAccessException, so every helper that reads the screen
     * depends on one of those running first.
     */
    private lateinit var activity: MainActivity
    private lateinit var nav: NavController

    /** Ana (CPF 529.982.247-25) reserves [quantity] tickets of type [type] of event 101 (type 1: R$ 100 + R$ 10 fee). */
    private fun reserve(type: Int = 1, quantity: Int = 1, option: Map<String, Any> = emptyMap()) {
        signInAs("ana@example.com")
        // Only a non-empty map is attached, as the event's option property, so the default leaves
        // event 101 as seeded; the tests use keys such as payment_ame false or payment_credit_3ds
        // true to change which methods checkout offers.
        if (option.isNotEmpty()) server.find("events", 101)!!.add("option", Gson().toJsonTree(option))
        // The reservation goes straight to the API with the token signInAs stored, so the UI
        // starts with a reservation already held; the body is a one-element array of ticket type
        // id and quantity.
        val request = Request.Builder().url(server.apiUrl + "tickets/reserve").header("Authorization", "Bearer " + DataApplication.prefs.userToken)
            .post("""[{"id": $type, "quantity": $quantity}]""".toRequestBody("application/json".toMediaType())).build()
        // A refused reservation stops the test here, rather than later in checkout with a less
        // telling error.
        assertTrue(OkHttpClient().newCall(request).execute().isSuccessful)
    }

    /** Opens the checkout of the reservation from MainActivity, as ticket selection does, then the review and the address. */
    private fun openPaymentMethods() {
        activity = launchMain().get()
        // The tab host tagged BottomNavManager#0 holds the graph with checkout; its controller is
        // kept for navigation and for the destination checks in at.
        nav = (activity.supportFragmentManager.findFragmentByTag("BottomNavManager#0") as NavHostFragment).navController
        // The event id is passed as a string, not an Int.
        nav.navigate(R.id.checkout, bundleOf("eventId" to "101"))
        at(R.id.orderReviewScreen)
        // The CheckoutViewModel is scoped to the checkout back stack entry; continuing before its
        // eventCheckout is loaded would act on an empty order, so the test waits for it.
        waitUntil("order review") { ViewModelProvider(nav.getBackStackEntry(R.id.checkout))[CheckoutViewModel::class.java].eventCheckout.value != null }
        click(R.id.floating_button)
        at(R.id.addressScreen)
        // A lambda, not a value, so each poll looks the list up in whatever fragment is current;
        // the list is filled asynchronously and starts empty.
        val addresses = { screen().view?.findViewById<android.view.ViewGroup>(R.id.address_list) }
        waitUntil("addresses") { (addresses()?.childCount ?: 0) > 0 }
        // Picking the first address is the step that moves the flow on to the payment methods.
        addresses()!!.getChildAt(0).performClick()
        at(R.id.paymentMethodsScreen)
        // Reaching the destination is not enough: the container turns visible only once the
        // methods are loaded, and only then can its texts be read.
        waitUntil("payment methods") { screen().view?.findViewById<View>(R.id.paymentMethodsContainer)?.visibility == View.VISIBLE }
    }

    /** A reservation of a free ticket (type 7, R$ 0,00): no fee, so its total is zero. */
    private fun freeReservation() = reserve(type = 7)

    /**
     * Chooses which tab host screen reads; only the cards test sets it, and JUnit's new instance
     * per test starts it false again.
     */
    private var profileTab = false

    /**
     * The current page is taken to be the last fragment in the tab host's child fragment manager.
     */
    private fun screen(): Fragment = (activity.supportFragmentManager.findFragmentByTag(if (profileTab) "BottomNavManager#4" else "BottomNavManager#0") as NavHostFragment)
        .childFragmentManager.fragments.last()

    /**
     * Advances the main looper's clock by 50 ms and runs what is due, so posted UI work and short
     * delays finish before the next step.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun click(id: Int) {
        // requireView throws if the page has no view yet, so callers reach the screen with at or
        // waitUntil first.
        screen().requireView().findViewById<View>(id).performClick()
        frame()
    }

    private fun text(id: Int, value: String) {
        screen().requireView().findViewById<android.widget.TextView>(id).text = value
        frame()
    }

    /**
     * Navigation follows server replies, so the destination is polled with 20_000 passed as the
     * wait's limit. On failure, the message names the destination the app stopped on, whether the
     * latest dialog is showing, and the server's orders, so a failed wait shows where the flow
     * stopped.
     */
    private fun at(destination: Int, what: String = "screen") = try {
        waitUntil(what, 20_000) { nav.currentDestination?.id == destination }
    } catch (e: AssertionError) {
        throw AssertionError("$what: on ${nav.currentDestination?.label ?: nav.currentDestination}, last dialog shown ${ShadowDialog.getLatestDialog()?.isShowing}, orders ${server.list("orders")}")
    }

    private fun texts() = visibleTexts(screen().requireView())

    private fun chooseInstallment(position: Int) {
        frame()
        // single fails if the installment sheet is absent or present twice; the frame before it
        // gives the sheet time to attach.
        val sheet = screen().childFragmentManager.fragments.filterIsInstance<InstallmentOptionsFragment>().single()
        val list = sheet.requireView().findViewById<ListView>(R.id.installment_list)
        // The position doubles as the row id; positions count from zero, so chooseInstallment(3)
        // picks the fourth option.
        list.performItemClick(list, position, position.toLong())
        frame()
    }

    /**
     * Reads the text of the first item of the primary clip; primaryClip!! throws if nothing was
     * copied.
     */
    private fun clipboard() = (ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    /**
     * The defaults describe a valid card held by the signed-in user; with owner false,
     * is_not_owner is clicked and a holder CPF is typed as well.
     */
    private fun fillCard(number: String = "4111 1111 1111 1111", validity: String = "12/30", cvv: String = "123", owner: Boolean = true) {
        text(R.id.number_field_input, number)
        text(R.id.holder_name_field_input, "ANA SOUZA")
        click(if (owner) R.id.is_owner else R.id.is_not_owner)
        if (!owner) text(R.id.holder_cpf_field_input, "11144477735")
        text(R.id.validity_field_input, validity)
        text(R.id.cvv_field_input, cvv)
    }

    /** Sets Ana's wallet balance to [balance] with a deposit or a withdrawal. */
    private fun walletTo(balance: Double) = server.walletMove(1, balance - server.walletBalance(1), "Ajuste")

    /**
     * The newest order is the list's last element, so each check refers to the order the current
     * test just placed.
     */
    private fun lastOrder() = server.list("orders").last().asJsonObject

    /**
     * Reads the value field of the current screen, which on the Pix success screen can be an
     * installment's amount rather than the order total.
     */
    private fun orderValue() = screen().requireView().findViewById<android.widget.TextView>(R.id.order_value).text.toString()

    @Test
    fun paymentMethodsShowTheAllowedMethodsAndTheWalletAndOpenTheChosenOne() {
        // AME is switched off for event 101 and the balance set to 150.0, so the R$ 110,00 order
        // leaves R$ 40,00 (150 − 110).
        reserve(option = mapOf("payment_ame" to false))
        walletTo(150.0)
        openPaymentMethods()
        val shown = texts()
        assertTrue(shown.containsAll(listOf("Novo cartão de crédito", "Boleto", "Pix", "Carteira", "R$ 150,00", "Seu saldo será de R$ 40,00")))
        // With AME off and a balance above the total, neither AME nor the wallet-plus-Pix option
        // may appear.
        assertTrue("AME Digital" !in shown && "Carteira + Pix" !in shown)
        click(R.id.pix_method_container)
        at(R.id.paymentPixScreen)
    }

    @Test
    fun newCardPaysInInstalmentsWithInterestAndOpensTheSuccess() {
        reserve()
        openPaymentMethods()
        click(R.id.new_credit_card_container)
        at(R.id.paymentNewCardScreen)
        fillCard()
        click(R.id.installment_field_input)
        chooseInstallment(3)
        // Reads the amount from the server's checkout for user 1 and event 101, at the same index
        // picked on screen; anything above 110,00 shows that interest was added.
        val withInterest = server.checkoutOf(1, 101).getAsJsonArray("installments")[3].asJsonObject.get("amount").asDouble
        assertTrue(withInterest > 110.0)
        // Counted before paying, so the check below sees exactly one new ticket.
        val tickets = server.list("issued_tickets").size()
        click(R.id.floating_button)
        at(R.id.paymentSuccessScreen, "success")
        // The order is charged the installment plan's total, not the R$ 110,00 base.
        assertEquals(withInterest, lastOrder().get("amount").asDouble, 0.001)
        assertEquals(1, lastOrder().get("status_id").asInt)
        assertEquals(tickets + 1, server.list("issued_tickets").size())
        assertTrue(texts().contains("•••• 1111"))
    }

    @Test
    fun cardBrandComesFromTheNumberAndAWrongExpiryIsReportedWithNothingSent() {
        // Brand detection works from the leading digits, and separators such as dashes or spaces
        // are accepted.
        assertEquals(CardFlag.Visa, PaymentsUtil.getCardTypeForNumber("4111-1111"))
        assertEquals(CardFlag.Amex, PaymentsUtil.getCardTypeForNumber("3782 822463 10005"))
        assertEquals(CardFlag.Mastercard, PaymentsUtil.getCardTypeForNumber("5555 5555"))
        assertEquals(CardFlag.Elo, PaymentsUtil.getCardTypeForNumber("6362 9700"))
        assertEquals(CardFlag.Hipercard, PaymentsUtil.getCardTypeForNumber("6062 8288"))
        assertEquals(CardFlag.Diners, PaymentsUtil.getCardTypeForNumber("3056 9309"))
        reserve()
        openPaymentMethods()
        click(R.id.new_credit_card_container)
        at(R.id.paymentNewCardScreen)
        // Month 13 makes the expiry invalid while the other fields stay valid, so only that error
        // is expected.
        fillCard(validity = "13/20")
        val orders = server.list("orders").size()
        // The brand spinner follows the typed number before any submission.
        assertEquals("Visa", screen().requireView().findViewById<android.widget.Spinner>(R.id.flag_field).selectedItem)
        click(R.id.floating_button)
        assertEquals("Validade inválida", screen().requireView().findViewById<TextInputLayout>(R.id.validity_field_container).error)
        // Real time passes and the looper runs once more, so a request started by the click would
        // have had time to land before the order count is compared.
        Thread.sleep(300)
        frame()
        assertEquals(orders, server.list("orders").size())
    }

    @Test
    fun threeDSecureRunsThroughTheSdkAndTheServerValidatesIt() {
        // With payment_credit_3ds set, reaching success with status_id 1 shows that the 3-D Secure
        // path completed and the server accepted it.
        reserve(option = mapOf("payment_credit_3ds" to true))
        openPaymentMethods()
        click(R.id.new_credit_card_container)
        fillCard()
        click(R.id.floating_button)
        at(R.id.paymentSuccessScreen, "success after 3-D Secure")
        assertEquals(1, lastOrder().get("status_id").asInt)
    }

    @Test
    fun savedCardPaysWithItsCvv() {
        reserve()
        // The saved card is placed straight in the server's user_cards, with user_id 1 tying it to
        // the signed-in user.
        server.list("user_cards").add(Gson().toJsonTree(mapOf("id" to 7, "user_id" to 1, "flag" to "visa", "last_digits" to "4242", "holder_name" to "ANA SOUZA")))
        openPaymentMethods()
        val recycler = screen().requireView().findViewById<RecyclerView>(R.id.registered_cards_recycler)
        // The recycler has no children until a layout pass runs after its data arrives.
        frame()
        recycler.getChildAt(0).performClick()
        at(R.id.paymentRegisteredCardScreen)
        assertTrue(texts().contains("•••• 4242"))
        text(R.id.cvv_input, "321")
        click(R.id.floating_button)
        at(R.id.paymentSuccessScreen, "success")
        // Paying with a saved card is still recorded as online_credit.
        assertEquals("online_credit", lastOrder().get("payment_type").asString)
    }

    @Test
    fun billetInInstalmentsShowsEachBarcodeAndCopiesIt() {
        reserve()
        openPaymentMethods()
        click(R.id.billet_method_container)
        at(R.id.paymentBilletScreen)
        click(R.id.installment_input)
        // Position 1 of the sheet yields two installments, hence the two rows checked below.
        chooseInstallment(1)
        click(R.id.floating_button)
        at(R.id.paymentBilletSuccessScreen, "billet success")
        val list = screen().requireView().findViewById<RecyclerView>(R.id.billet_list_recycler)
        frame()
        assertEquals(2, list.adapter!!.itemCount)
        // The second row's copy button must put that installment's own barcode on the clipboard,
        // not the first one's.
        list.getChildAt(1).findViewById<View>(R.id.copy_bar_code).performClick()
        assertEquals(lastOrder().getAsJsonArray("installments")[1].asJsonObject.get("barcode").asString, clipboard())
    }

    @Test
    fun pixShowsItsCodeAndQrAndCopiesTheCode() {
        reserve()
        openPaymentMethods()
        click(R.id.pix_method_container)
        click(R.id.installment_input)
        // Position 2 splits the Pix into three installments, and the order's installments array
        // must match that count.
        chooseInstallment(2)
        click(R.id.floating_button)
        at(R.id.paymentPixSuccessScreen, "pix success")
        assertTrue(texts().contains(activity.getString(R.string.pix_installment_payment_description)))
        assertEquals(3, lastOrder().getAsJsonArray("installments").size())
        assertEquals("R$ 38,90", orderValue()) // 3x de R$ 38,90 (total R$ 116,70): what the code pays, not the R$ 110,00 order
        assertNotNull(screen().requireView().findViewById<android.widget.ImageView>(R.id.order_qr_code).drawable)
        click(R.id.copy_code_button)
        // The copied code must begin with the fixed prefix checked here and contain the reference
        // built from the new order's id.
        assertTrue(clipboard().startsWith("000201") && clipboard().contains("jalneno-pedido${lastOrder().get("id").asInt}"))
    }

    @Test
    fun ameCreatesTheOrderAndOpensItsDeepLink() {
        reserve()
        openPaymentMethods()
        click(R.id.ame_method_container)
        // AME shows the whole R$ 110,00 as a single amount.
        assertTrue(texts().contains("R$ 110,00"))
        click(R.id.floating_button)
        at(R.id.paymentAmeSuccessScreen, "ame success")
        // The second press, made on the success screen, hands the payment to the outside app
        // instead of creating another order.
        click(R.id.floating_button)
        // nextStartedActivity returns and consumes the intent Robolectric recorded, or null if
        // none was started.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith("ame://pay?order=${lastOrder().get("id").asInt}"))
    }

    @Test
    fun tapOnPhonePaysWithTheCardRead() {
        reserve(option = mapOf("payment_tap" to true))
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Both the NFC feature and the enabled adapter are set before openPaymentMethods launches
        // the activity, so they are in place when the methods are listed.
        shadowOf(context.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true)
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(context)).setEnabled(true)
        openPaymentMethods()
        click(R.id.tap_debit_card_container)
        at(R.id.paymentTapScreen)
        click(R.id.floating_button)
        at(R.id.paymentSuccessScreen, "tap success")
        assertEquals("online_tap_debit", lastOrder().get("payment_type").asString)
        assertTrue(texts().contains("•••• 0010"))
    }

    @Test
    fun freeOrderIsConfirmed() {
        freeReservation()
        openPaymentMethods()
        // A zero total must not offer a new card.
        assertTrue("Novo cartão de crédito" !in texts())
        click(R.id.free_method_container)
        click(R.id.floating_button)
        at(R.id.paymentSuccessScreen, "success")
        assertEquals("online_free", lastOrder().get("payment_type").asString)
        // The first order line's lot and description, joined by a space, must read as the seeded
        // free ticket.
        assertEquals("1º lote Até 12 anos, com um adulto", lastOrder().getAsJsonArray("lines")[0].asJsonObject.let { "${it.get("lot").asString} ${it.get("description").asString}" })
        // The success screen shows its free-order section.
        assertEquals(View.VISIBLE, screen().requireView().findViewById<View>(R.id.free_container).visibility)
    }

    @Test
    fun walletPaysAndTheBalanceFalls() {
        reserve()
        // 150.45 against a 110,00 order leaves 40.45, the value checked on the server and on
        // screen below.
        walletTo(150.45)
        openPaymentMethods()
        click(R.id.wallet_method_container)
        // Waits because the balance is loaded after the method screen opens.
        waitUntil("balance") { texts().containsAll(listOf("R$ 150,45", "R$ 110,00")) }
        click(R.id.floating_button)
        at(R.id.paymentSuccessScreen, "success")
        assertEquals(40.45, server.walletBalance(1), 0.001)
        waitUntil("balance left") { texts().containsAll(listOf("R$ 110,00", "R$ 40,45")) }
    }

    @Test
    fun walletAndPixPaysTheBalanceAndTheRestByPix() {
        reserve()
        // 30.45 covers part of the 110,00; the rest, 110 − 30.45 = 79.55, is what the Pix must
        // charge, and the methods screen already shows it.
        walletTo(30.45)
        openPaymentMethods()
        assertTrue(texts().contains("Pix gerado de R$ 79,55"))
        click(R.id.wallet_plus_pix_method_container)
        waitUntil("balance") { texts().containsAll(listOf("R$ 30,45", "R$ 110,00", "Pix gerado de R$ 79,55")) }
        click(R.id.floating_button)
        at(R.id.paymentPixSuccessScreen, "pix success")
        // The wallet part spends the whole balance, leaving zero.
        assertEquals(0.0, server.walletBalance(1), 0.001)
        assertTrue(texts().contains("R$ 79,55"))
    }

    @Test
    fun orderUnderAnalysisIsPolledUntilApprovedOrRejected() {
        reserve()
        openPaymentMethods()
        click(R.id.new_credit_card_container)
        // A card held by someone else goes through payment review; this first order ends approved,
        // and the review record counts two checks.
        fillCard(owner = false)
        click(R.id.floating_button)
        at(R.id.paymentSuccessScreen, "approved")
        assertEquals(1, lastOrder().get("status_id").asInt)
        assertEquals(2, server.list("payment_reviews").last().asJsonObject.get("checks").asInt)

        // The second reservation, two tickets of type 2, goes through the same review but ends on
        // the rejected screen with status_id 4.
        reserve(type = 2, quantity = 2)
        openPaymentMethods()
        click(R.id.new_credit_card_container)
        fillCard(owner = false)
        click(R.id.floating_button)
        at(R.id.paymentRejectedScreen, "rejected")
        assertEquals(4, lastOrder().get("status_id").asInt)
        click(R.id.floating_button) // Tentar novamente: the reservation is still there to pay another way
        at(R.id.paymentMethodsScreen)
        waitUntil("payment methods") { screen().view?.findViewById<View>(R.id.paymentMethodsContainer)?.visibility == View.VISIBLE }
        click(R.id.pix_method_container)
        click(R.id.floating_button)
        at(R.id.paymentPixSuccessScreen, "pix after the refusal")
        assertEquals("R$ 550,00", orderValue()) // a single Pix pays the whole order

        // over R$ 1.000 the order goes to manual review: the under-analysis screen
        server.list("ticket_types").map { it.asJsonObject }.first { it.get("id").asInt == 1 }.addProperty("value", 1200.0)
        // After the value change, this type 1 reservation costs more than R$ 1.000, so even a card
        // paid by its owner ends under analysis with status_id 3.
        reserve()
        openPaymentMethods()
        click(R.id.new_credit_card_container)
        fillCard()
        click(R.id.floating_button)
        at(R.id.paymentUnderAnalysisScreen, "under analysis")
        assertEquals(3, lastOrder().get("status_id").asInt)
    }

    @Test
    fun afterThePurchaseTheOrdersTabOpens() {
        freeReservation()
        openPaymentMethods()
        click(R.id.free_method_container)
        click(R.id.floating_button)
        at(R.id.paymentSuccessScreen, "success")
        click(R.id.order_details_container)
        // The order details link switches the bottom navigation to the orders tab.
        assertEquals(R.id.orders, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    /** Ana's cart in store 1 (2 t-shirts), then the store checkout's address and payment methods. */
    private fun openStorePaymentMethods() {
        signInAs("ana@example.com")
        // Seeds the cart directly: two items at 59.9 make 119.8, and the total is set to that same
        // 119.8 explicitly.
        server.cartOf(1, 1).apply {
            add("items", Gson().toJsonTree(listOf(mapOf("product_id" to 1, "name" to "Camiseta Festival", "price" to 59.9, "quantity" to 2))))
            addProperty("total", 119.8)
        }
        activity = launchMain().get()
        nav = (activity.supportFragmentManager.findFragmentByTag("BottomNavManager#0") as NavHostFragment).navController
        // The store checkout is entered by a deep link with store id 1, which skips the order
        // review that the ticket flow shows.
        nav.navigate(android.net.Uri.parse("android-app://checkout/address/1"))
        val addresses = { screen().view?.findViewById<android.view.ViewGroup>(R.id.address_list) }
        waitUntil("addresses") { (addresses()?.childCount ?: 0) > 0 }
        addresses()!!.getChildAt(0).performClick()
        // Here the destination id is not checked, only that the methods container became visible.
        waitUntil("store methods") { screen().view?.findViewById<View>(R.id.paymentMethodsContainer)?.visibility == View.VISIBLE }
    }

    @Test
    fun storeOrderFromTheCartIsPaidByCard() {
        openStorePaymentMethods()
        // The store order lists card, boleto and Pix, but no wallet.
        assertTrue(texts().containsAll(listOf("Novo cartão de crédito", "Boleto", "Pix")) && "Carteira" !in texts())
        click(R.id.new_credit_card_container)
        at(R.id.paymentNewCardScreen)
        assertTrue(texts().contains("Total: R$ 119,80"))
        fillCard()
        click(R.id.floating_button)
        at(R.id.paymentSuccessScreen, "store success")
        assertEquals(1, server.list("store_orders").last().asJsonObject.get("status_id").asInt)
        assertNotNull(server.list("store_orders").last().asJsonObject.get("qr_code").asString)
        // A paid store order empties the cart on the server.
        assertEquals(0, server.cartOf(1, 1).getAsJsonArray("items").size())
        assertTrue(texts().containsAll(listOf("Loja do Festival", "Camiseta Festival", "•••• 1111")))
    }

    @Test
    fun storeBilletIsSharedAsALinkThatOpensIt() {
        openStorePaymentMethods()
        click(R.id.billet_method_container)
        click(R.id.floating_button)
        at(R.id.paymentBilletSuccessScreen, "billet success")
        val list = screen().requireView().findViewById<RecyclerView>(R.id.billet_list_recycler)
        frame()
        // Sharing goes through a chooser, so the link sits in the wrapped intent's EXTRA_TEXT.
        list.getChildAt(0).findViewById<View>(R.id.button_share).performClick()
        val link = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The link is fetched over the network, and it must answer 200 with a page containing the
        // cart total.
        val page = OkHttpClient().newCall(Request.Builder().url(link).build()).execute()
        assertEquals(200, page.code)
        assertTrue(page.body!!.string().contains("R$ 119,80"))
    }

    @Test
    fun myCardsListsTheCardsAndDeletesOne() {
        signInAs("ana@example.com")
        server.list("user_cards").add(Gson().toJsonTree(mapOf("id" to 7, "user_id" to 1, "flag" to "visa", "last_digits" to "4242", "holder_name" to "ANA SOUZA")))
        activity = launchMain().get()
        // Selecting the profile item switches tabs; profileTab then points screen at the host
        // tagged BottomNavManager#4, whose controller replaces nav.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.profile
        idle()
        profileTab = true
        nav = (activity.supportFragmentManager.findFragmentByTag("BottomNavManager#4") as NavHostFragment).navController
        waitUntil("profile") { screen().view?.findViewById<View>(R.id.button_my_cards)?.visibility == View.VISIBLE }
        click(R.id.button_my_cards)
        at(R.id.myCardsScreen)
        val list = { screen().view?.findViewById<RecyclerView>(R.id.recycler_my_cards_list) }
        waitUntil("cards") { list()?.adapter?.itemCount == 1 }
        frame()
        list()!!.getChildAt(0).performClick()
        frame()
        (ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog).getActionButton(com.afollestad.materialdialogs.WhichButton.POSITIVE).performClick()
        waitUntil("deleted") { list()?.adapter?.itemCount == 0 }
        // The card is gone from the server too, not only from the list.
        assertEquals(0, server.list("user_cards").size())
    }
}
