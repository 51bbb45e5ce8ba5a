/*
 * Exercises the Profile tab of MainActivity and the screens and activities it opens, against the
 * stub server: sign-in, logout, profile editing, phone verification, theme, web links, likes,
 * account deletion and wallet deposits. openProfile launches MainActivity, keeps its controller so
 * tests can pause and resume it, and selects the profile tab. screen and waitScreen then read the
 * primary navigation fragment of the host tagged BottomNavManager#4. Activities started for a
 * result are rebuilt with Robolectric from the captured intent, driven, destroyed, and their
 * result fed to MainActivity between controller.pause and resume. Server state is checked through
 * server.find and server.list after each step.
 */
package com.jalneno

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItem
import com.afollestad.materialdialogs.list.getRecyclerView
import com.data.Config
import com.data.prefs
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.jalneno.stubserver.str
import com.jalneno.stubserver.walletBalance
import com.jalneno.ui.activity.GenericWebViewActivity
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.activity.PhoneVerificationActivity
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.ui.fragment.AgencyDetailFragment
import com.jalneno.ui.fragment.CollegeSelectFragment
import com.jalneno.ui.fragment.DeleteUserAccountFragment
import com.jalneno.ui.fragment.EditUserFragment
import com.jalneno.ui.fragment.EventDetailFragment
import com.jalneno.ui.fragment.EventGroupDetailFragment
import com.jalneno.ui.fragment.LikedAgenciesFragment
import com.jalneno.ui.fragment.LikedEventsFragment
import com.jalneno.ui.fragment.ProfileFragment
import com.jalneno.ui.fragment.WalletDepositBilletFragment
import com.jalneno.ui.fragment.WalletDepositFragment
import com.jalneno.ui.fragment.WalletDepositPixFragment
import com.jalneno.ui.fragment.WalletHistoryFragment
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class ProfileTest : AppTest() {

    /**
     * Set by openProfile; every test that reads screen, or pauses and resumes the activity, calls
     * openProfile first.
     */
    private lateinit var main: MainActivity
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>

    /** Starts the app and opens the Profile tab. */
    private fun openProfile(): ProfileFragment {
        controller = launchMain()
        main = controller.get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.profile
        idle()
        return screen()
    }

    /**
     * The cast to T is unchecked, so a wrong type only fails where the caller uses the result; a
     * missing host makes the cast to NavHostFragment throw.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> screen(): T =
        (main.supportFragmentManager.findFragmentByTag("BottomNavManager#4") as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as T

    private inline fun <reified T : Fragment> waitScreen(): T {
        // runCatching absorbs that throw while the host is missing, and the view check stops a
        // fragment that is attached but not yet inflated from passing.
        waitUntil("${T::class.simpleName}") { runCatching { screen<Fragment>() }.getOrNull() is T && screen<Fragment>().view != null }
        return screen()
    }

    /**
     * Each clicking helper idles afterwards so the UI reacts before the next step; type does not
     * idle, so its effect lands with the next tap or idle.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Null when the layout shows no error.
     */
    private fun View.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()
    /**
     * Casts the last dialog Robolectric recorded, whether or not it is still showing.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    private fun clickDialog(button: WhichButton) = latestDialog().getActionButton(button).performClick().also { idle() }
    /**
     * Joins the dialog's visible texts with spaces, so checks can match text anywhere in the
     * dialog.
     */
    private fun shownDialogText(): String = visibleTexts(latestDialog().window!!.decorView).joinToString(" ")
    /**
     * Scrolls to each position in turn and idles so the row is bound before its texts are read.
     * The first row showing the text is clicked, and firstNotNullOf throws NoSuchElementException
     * when no row does.
     */
    private fun RecyclerView.click(text: String) = (0 until adapter!!.itemCount).firstNotNullOf { i ->
        scrollToPosition(i); idle()
        findViewHolderForAdapterPosition(i)?.itemView?.takeIf { text in visibleTexts(it) }
    }.performClick().also { idle() }

    @Test
    fun signedOutProfileSignsInThroughSignInScreenAndShowsUserAndWallet() {
        val profile = openProfile()
        val root = profile.requireView()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.button_login).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.black_coin_card).visibility)

        root.tap(R.id.button_login)
        // The tap starts SignInActivity for a result; the recorded intent is reused to build that
        // activity and later to deliver its result.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, started.intent.component!!.className)
        val signInController = Robolectric.buildActivity(SignInActivity::class.java, started.intent).setup()
        val signIn = signInController.get()
        val form = signIn.window.decorView

        // A bad e-mail and an empty password are reported, and nothing is sent.
        form.type(R.id.email_input, "ana@")
        // One tap reports both the malformed e-mail and the empty password.
        form.tap(R.id.sign_in_button)
        assertEquals(signIn.getString(R.string.invalid_email), form.error(R.id.email_container))
        assertEquals(signIn.getString(R.string.empty_password), form.error(R.id.password_container))

        // A wrong password gets the server's message.
        form.type(R.id.email_input, "ana@example.com")
        form.type(R.id.password_input, "errada")
        form.tap(R.id.sign_in_button)
        waitUntil("error dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(shownDialogText().contains("E-mail ou senha inválidos"))
        latestDialog().dismiss()

        form.type(R.id.password_input, "senha123")
        form.tap(R.id.sign_in_button)
        // A successful sign-in finishes the activity, which is the signal this waits on.
        waitUntil("signed in") { signIn.isFinishing }
        signInController.pause().stop().destroy() // as Android ends it; else it stays on the bus
        assertEquals(1, shadowOf(signIn).resultCode)
        assertTrue(prefs.userToken != null)

        // The result is delivered between pause and resume, as on a device, and the profile is
        // refreshed when it resumes.
        controller.pause()
        shadowOf(main).receiveResult(started.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        controller.resume()
        idle()
        assertEquals("Ana Souza", root.text(R.id.profile_name))
        assertEquals("2", root.text(R.id.likes_quantity))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.black_coin_card).visibility)

        // The balance (150,00 in, 40,00 out) arrives hidden, and the title shows and hides it.
        waitUntil("balance") { root.text(R.id.amount_shown) == "110,00" }
        // The amount is filled while its view stays GONE, so the text check above passes before
        // the value is revealed.
        assertEquals(View.GONE, root.findViewById<View>(R.id.amount_shown).visibility)
        root.tap(R.id.balance_title)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.amount_shown).visibility)
        root.tap(R.id.balance_title)
        assertEquals(View.GONE, root.findViewById<View>(R.id.amount_shown).visibility)
    }

    @Test
    fun logoutAfterConfirmationShowsSignedOutProfile() {
        signInAs("ana@example.com")
        val root = openProfile().requireView()
        waitUntil("balance") { root.text(R.id.amount_shown) == "110,00" }
        root.tap(R.id.button_logout)
        clickDialog(WhichButton.POSITIVE)
        // Logout clears both the in-memory user and the stored token.
        assertNull(CustomApplication.application.user)
        assertNull(prefs.userToken)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.button_login).visibility)

        // Bruno, with an empty wallet, signs in: Ana's balance is gone
        signInAs("bruno@example.com")
        // Pausing and resuming stands in for returning to the screen, and the balance is reloaded
        // for the new user.
        controller.pause().resume()
        // An empty wallet reads as 00,00 in this field.
        waitUntil("empty wallet") { root.text(R.id.amount_shown) == "00,00" }
    }

    @Test
    fun editProfileChecksFieldsChoosesCollegeAndSaves() {
        signInAs("bruno@example.com")
        openProfile().requireView().tap(R.id.button_edit_profile)
        val edit = waitScreen<EditUserFragment>().requireView()
        assertTrue(edit.findViewById<View>(R.id.edit_cpf_input).isEnabled)

        // Submitting the empty form marks both required fields.
        edit.tap(R.id.floating_button)
        assertEquals(main.getString(R.string.empty_born_date), edit.error(R.id.edit_born_date_container))
        assertEquals(main.getString(R.string.empty_cpf_error), edit.error(R.id.edit_cpf_container))

        // Digits are formatted as typed: 150319 shows as 15/03/19 and is still rejected as a birth
        // date, and eleven equal digits fail the CPF check.
        edit.type(R.id.edit_born_date_input, "150319")
        edit.type(R.id.edit_cpf_input, "11111111111")
        edit.tap(R.id.floating_button)
        assertEquals("15/03/19", edit.text(R.id.edit_born_date_input))
        assertEquals(main.getString(R.string.invalid_born_date), edit.error(R.id.edit_born_date_container))
        assertEquals(main.getString(R.string.invalid_cpf_error), edit.error(R.id.edit_cpf_container))

        // The college comes from a searchable list from the server; "none" leaves it empty.
        edit.tap(R.id.edit_college_input)
        (screen<EditUserFragment>().childFragmentManager.findFragmentByTag("CollegeSelectFragment") as CollegeSelectFragment).requireView().tap(R.id.none_select)
        // Choosing none sets the college field to an empty string.
        assertEquals("", edit.text(R.id.edit_college_input))
        edit.tap(R.id.edit_college_input)
        val sheet = screen<EditUserFragment>().childFragmentManager.findFragmentByTag("CollegeSelectFragment") as CollegeSelectFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.college_list)
        // The server offers three colleges; typing in the search box filters the same adapter down
        // to one.
        waitUntil("colleges") { list.adapter?.itemCount == 3 }
        sheet.requireView().type(R.id.txt_search, "rio de janeiro")
        assertEquals(1, list.adapter!!.itemCount)
        // measure and layout give the list a size, so a view holder exists for position 0.
        list.measure(0, 0); list.layout(0, 0, 320, 300)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals("Universidade Federal do Rio de Janeiro", edit.text(R.id.edit_college_input))

        edit.type(R.id.edit_born_date_input, "31021990") // no 31 February: the server refuses it
        edit.type(R.id.edit_cpf_input, "52998224725")
        edit.tap(R.id.floating_button)
        waitUntil("refusal") { runCatching { "Data de nascimento inválida" in shownDialogText() }.getOrDefault(false) }
        // The server stored no birth date after the refused save.
        assertNull(server.find("users", 2)!!.str("born_date"))
        // The dialog is dismissed and the date field emptied before the next value is typed.
        latestDialog().dismiss(); edit.type(R.id.edit_born_date_input, "")

        edit.type(R.id.edit_born_date_input, "15031990")
        edit.type(R.id.edit_cpf_input, "52998224725")
        edit.tap(R.id.floating_button)
        val profile = waitScreen<ProfileFragment>()
        val saved = server.find("users", 2)!!
        // The date is stored with a four-digit year.
        assertEquals("15/03/1990", saved.str("born_date"))
        assertEquals("52998224725", saved.str("cpf"))
        // The app's in-memory user takes the chosen college too.
        assertEquals("Universidade Federal do Rio de Janeiro", CustomApplication.application.user!!.college!!.name)
        assertEquals("Bruno Lima", profile.requireView().text(R.id.profile_name))
    }

    @Test
    fun phoneIsVerifiedWithTheCodeSent() {
        signInAs("carla@example.com")
        // Clearing the push service's e-mail first means the final check shows that the profile
        // set it.
        OneSignal.setEmail(null)
        openProfile().requireView().tap(R.id.button_edit_phone)
        val started = shadowOf(main).nextStartedActivityForResult
        val verification = Robolectric.buildActivity(PhoneVerificationActivity::class.java, started.intent).setup()
        val activity = verification.get()
        val form = activity.window.decorView
        // The field starts with the user's stored number.
        assertEquals("21912345678", form.text(R.id.phone_input))
        // Typed with spaces and a dash, the number is stored as digits only, 21999990000, as
        // checked below.
        form.type(R.id.phone_input, "21 99999-0000")
        form.tap(R.id.send_code_button)
        waitUntil("code asked") { form.findViewById<View>(R.id.verify_button).visibility == View.VISIBLE }

        // A code containing a letter is refused with a dialog.
        form.type(R.id.code_input, "000000x")
        form.tap(R.id.verify_button)
        waitUntil("wrong code") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(shownDialogText().contains("Código inválido"))
        latestDialog().dismiss()

        // The valid code is read from the server's phone_codes.
        form.type(R.id.code_input, server.list("phone_codes")[0].asJsonObject.str("code")!!)
        form.tap(R.id.verify_button)
        waitUntil("verified") { activity.isFinishing }
        verification.pause().stop().destroy()
        assertEquals(true, CustomApplication.application.user!!.phoneVerified)
        assertEquals("21999990000", server.find("users", 3)!!.str("phone"))

        // Profile reads the result as a sign-in's and links the account to the push service.
        controller.pause()
        // The verification activity's result code is delivered with no data intent.
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).resultCode, null)
        controller.resume(); idle()
        assertEquals("carla@example.com", OneSignal.email)
    }

    /**
     * In a sandbox of its own (native graphics): AppCompat recreates every live activity when the
     * night mode changes, and this test must not reach activities that other test classes left.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun chosenThemeIsStoredAndApplied() {
        signInAs("ana@example.com")
        /** Chooses a theme on the Profile tab; answers the luminance of the screen's background and of a profile item's text. */
        fun choose(theme: Int): Pair<Float, Float> {
            // The activity is read from the controller again on each call, because the previous
            // call recreated it.
            controller.get().findViewById<View>(R.id.button_theme).performClick(); idle()
            // checkItem selects the theme by index; index 1 is stored as selectedTheme 1 and turns
            // night mode on.
            latestDialog().checkItem(theme)
            clickDialog(WhichButton.POSITIVE)
            idle() // the activity is recreated in the new mode
            val activity = controller.get()
            // Color.luminance runs from 0 for black to 1 for white, so the thresholds below
            // separate dark from light.
            return Color.luminance((activity.window.decorView.background as ColorDrawable).color) to
                Color.luminance(activity.findViewById<TextView>(R.id.button_theme).currentTextColor)
        }
        try {
            openProfile()
            val (darkBackground, lightText) = choose(1)
            assertEquals(1, prefs.selectedTheme)
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
            assertTrue("Escuro: background $darkBackground, text $lightText", darkBackground < 0.1f && lightText > 0.7f)
            val (lightBackground, darkText) = choose(0)
            assertTrue("Claro: background $lightBackground, text $darkText", lightBackground > 0.8f && darkText < 0.1f)
        } finally {
            // Restores day mode even when an assertion fails, so later tests start in light mode.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            idle()
        }
    }

    @Test
    fun webPagesOpenInAppAndSocialLinksGoToTheSystem() {
        val root = openProfile().requireView()
        root.tap(R.id.button_frequent_questions)
        val faq = shadowOf(main).nextStartedActivity
        assertEquals(GenericWebViewActivity::class.java.name, faq.component!!.className)
        val web = Robolectric.buildActivity(GenericWebViewActivity::class.java, faq).setup().get()
        // The WebView's last loaded URL must be the FAQ address from Config.
        assertEquals(Config.frequentQuestionsUrl, shadowOf(web.findViewById<android.webkit.WebView>(R.id.webview_generic)).lastLoadedUrl)
        // The FAQ address shares its base with the stub API: apiUrl without its api/ suffix.
        assertTrue(Config.frequentQuestionsUrl.startsWith(server.apiUrl.removeSuffix("api/")))

        root.tap(R.id.button_contact)
        val contact = shadowOf(main).nextStartedActivity
        // The contact page is requested through the URL_TO_OPEN and JS_ENABLED extras.
        assertEquals(Config.contactUrl, contact.getStringExtra("URL_TO_OPEN"))
        assertTrue(contact.getBooleanExtra("JS_ENABLED", false))
        // Recreated, as on rotation, the contact page keeps JavaScript on
        val page = Robolectric.buildActivity(GenericWebViewActivity::class.java, contact).setup().recreate()
        assertTrue(page.get().findViewById<android.webkit.WebView>(R.id.webview_generic).settings.javaScriptEnabled)
        page.pause().stop().destroy()

        root.tap(R.id.button_follow)
        // The follow dialog's list needs a layout pass before holders exist; position 1 is the
        // link that opens the social app.
        latestDialog().getRecyclerView().let { it.measure(0, 0); it.layout(0, 0, 320, 400) }
        latestDialog().getRecyclerView().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        val instagram = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, instagram.action)
        // The intent targets that app's package, so the system opens it outside this app.
        assertEquals("com.instagram.android", instagram.`package`)
    }

    @Test
    fun likedEventsAndFollowedAgenciesAreListed() {
        signInAs("ana@example.com")
        // A like for event 103 is added, and the list then holds three entries.
        server.list("event_likes").add(JsonObject().apply { addProperty("user_id", 1); addProperty("event_id", 103) })
        openProfile().requireView().tap(R.id.likes_container)
        val liked = waitScreen<LikedEventsFragment>().requireView().findViewById<RecyclerView>(R.id.list)
        waitUntil("liked events") { liked.adapter?.itemCount == 3 }
        liked.click("Rock na Praça")
        waitScreen<EventDetailFragment>()
        waitUntil("event") { "Rock na Praça" in visibleTexts(screen<Fragment>().requireView()) }
        // Going back from the event detail returns to the liked list, whose adapter must be filled
        // again.
        main.onBackPressedDispatcher.onBackPressed(); idle()
        waitUntil("liked events again") { liked.adapter?.itemCount == 3 }
        liked.click("Circuito de Teatro")
        waitScreen<EventGroupDetailFragment>()
        waitUntil("group") { "Peça: O Auto" in visibleTexts(screen<Fragment>().requireView()) }

        // Two back presses, from the group and then from the list, return to the Profile page.
        main.onBackPressedDispatcher.onBackPressed(); idle()
        main.onBackPressedDispatcher.onBackPressed(); idle()
        screen<ProfileFragment>().requireView().tap(R.id.following_container)
        val followed = waitScreen<LikedAgenciesFragment>().requireView().findViewById<RecyclerView>(R.id.list)
        waitUntil("followed agencies") { followed.adapter?.itemCount == 1 }
        followed.click("Noite Alta Eventos")
        waitScreen<AgencyDetailFragment>()
        waitUntil("agency") { "Noite Alta Eventos" in visibleTexts(screen<Fragment>().requireView()) }
    }

    @Test
    fun deletingAccountAsksFirstSchedulesDeletionAndCanBeRecovered() {
        signInAs("ana@example.com")
        openProfile().requireView().tap(R.id.button_delete_account)
        var screen = waitScreen<DeleteUserAccountFragment>().requireView()
        assertEquals("ana@example.com", screen.text(R.id.text_bold))

        // Cancelling leaves the screen usable.
        screen.tap(R.id.delete_account_button)
        // Cancelling must leave the button enabled, the progress bar hidden and deleted_at unset.
        clickDialog(WhichButton.NEGATIVE)
        assertTrue(screen.findViewById<View>(R.id.delete_account_button).isEnabled)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.circular_progress_bar).visibility)
        assertNull(server.find("users", 1)!!.str("deleted_at"))

        screen.tap(R.id.delete_account_button)
        clickDialog(WhichButton.POSITIVE)
        // Deletion is only scheduled: deleted_at is set on the server, and a dialog says so.
        waitUntil("deletion scheduled") { latestDialog().isShowing && shownDialogText().contains("Exclusão agendada") }
        assertTrue(server.find("users", 1)!!.str("deleted_at") != null)
        clickDialog(WhichButton.POSITIVE)

        // Reopening the screen for a scheduled account offers recovery.
        screen<ProfileFragment>().requireView().tap(R.id.button_delete_account)
        screen = waitScreen<DeleteUserAccountFragment>().requireView()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.recover_account_button).visibility)
        screen.tap(R.id.recover_account_button)
        waitUntil("recovered") { latestDialog().isShowing && shownDialogText().contains("Conta recuperada") }
        // Recovery clears deleted_at.
        assertNull(server.find("users", 1)!!.str("deleted_at"))
    }

    @Test
    fun walletHistoryListsMovesNewestFirst() {
        signInAs("ana@example.com")
        val root = openProfile().requireView()
        waitUntil("balance") { root.text(R.id.amount_shown) == "110,00" }
        root.tap(R.id.button_wallet_more)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's click listener is called directly with its first item, which opens the
        // history.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        idle()
        val history = waitScreen<WalletHistoryFragment>().requireView()
        assertEquals("110,00", history.text(R.id.amount_shown))
        val list = history.findViewById<RecyclerView>(R.id.history_list)
        // Two moves, 150,00 in and 40,00 out, give two rows; measure and layout below create their
        // holders.
        waitUntil("history") { list.adapter?.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 320, 400)
        // Newest first, so the order payment is on top.
        assertEquals("Pagamento de pedido", list.findViewHolderForAdapterPosition(0)!!.itemView.text(R.id.description))
    }

    /** Opens the deposit screen from Profile, types [digits] and continues; returns the deposit screen's view. */
    private fun startDeposit(digits: String): View {
        val profile = openProfile().requireView()
        waitUntil("balance") { profile.text(R.id.amount_shown) == "110,00" }
        profile.tap(R.id.button_deposit)
        val screen = waitScreen<WalletDepositFragment>().requireView()
        assertEquals("110,00", screen.text(R.id.amount_shown))
        // An empty digits string leaves the field untouched, so a caller can continue with no
        // amount.
        if (digits.isNotEmpty()) screen.type(R.id.value, digits)
        screen.tap(R.id.floating_button)
        return screen
    }

    /** Picks [option] in the payment sheet the deposit screen opens, and confirms. */
    private fun chooseDepositOption(option: Int) {
        val deposit = screen<WalletDepositFragment>()
        // The options sheet is a child fragment of the deposit screen with this tag; the test
        // waits until its view exists.
        waitUntil("options sheet") { deposit.childFragmentManager.findFragmentByTag("WalletDepositOptionsFragment")?.view != null }
        val sheet = deposit.childFragmentManager.findFragmentByTag("WalletDepositOptionsFragment")!!.requireView()
        // option is the id of the chosen option's view in the sheet.
        sheet.tap(option)
        sheet.tap(R.id.floating_button)
    }

    /**
     * The last deposit on the server is the one just requested.
     */
    private fun depositCode() = server.list("wallet_deposits").last().asJsonObject.str("code")!!

    private fun clipboardText() = main.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    /** Tells the server, as the bank would, that the boleto or Pix [code] was paid. */
    private fun bankPays(code: String) {
        val body = JSONObject().put("code", code).toString().toRequestBody("application/json".toMediaType())
        // Posted without a token; the response is closed without being read.
        OkHttpClient().newCall(Request.Builder().url(server.apiUrl + "wallet/deposit/paid").post(body).build()).execute().close()
    }

    @Test
    fun depositByBoletoGivesCodeToCopyAndShareAndPaidDepositReachesWallet() {
        signInAs("ana@example.com")
        // The field reads digits as cents: 5000 becomes 50,00.
        startDeposit("5000")
        chooseDepositOption(R.id.deposit_billet_option)
        val billet = waitScreen<WalletDepositBilletFragment>().requireView()
        val code = depositCode()
        assertEquals("50,00", billet.text(R.id.billet_value))
        assertEquals(code, billet.text(R.id.billet_barcode))

        billet.tap(R.id.button_copy_code)
        assertEquals(code, clipboardText())
        assertEquals("Código copiado!", billet.text(R.id.page_title))
        billet.tap(R.id.button_share)
        // Sharing opens a chooser, whose wrapped intent carries the code as EXTRA_TEXT.
        val shared = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(code, shared.getStringExtra(Intent.EXTRA_TEXT))

        // Unpaid, the wallet is unchanged; once the bank pays the code, Profile and the history show the deposit.
        assertEquals(110.0, server.walletBalance(1), 0.001)
        // Once paid, the balance becomes 110,00 + 50,00 = 160,00, which Profile must show after
        // going back.
        bankPays(code)
        main.onBackPressedDispatcher.onBackPressed(); idle()
        val profile = waitScreen<ProfileFragment>().requireView()
        waitUntil("balance after deposit") { profile.text(R.id.amount_shown) == "160,00" }
        profile.tap(R.id.button_wallet_more)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        idle()
        val list = waitScreen<WalletHistoryFragment>().requireView().findViewById<RecyclerView>(R.id.history_list)
        // The deposit adds a third move, listed first.
        waitUntil("history") { list.adapter?.itemCount == 3 }
        list.measure(0, 0); list.layout(0, 0, 320, 400)
        assertEquals("Depósito por boleto", list.findViewHolderForAdapterPosition(0)!!.itemView.text(R.id.description))
    }

    @Test
    fun depositByPixShowsQrCodeAndCopiesPixCode() {
        signInAs("ana@example.com")
        // 12345 reads as 123,45.
        startDeposit("12345")
        chooseDepositOption(R.id.deposit_pix_option)
        val pix = waitScreen<WalletDepositPixFragment>().requireView()
        assertEquals("123,45", pix.text(R.id.deposit_value))
        assertTrue(pix.findViewById<ImageView>(R.id.qrcode).drawable != null)

        pix.tap(R.id.button_copy_code)
        // The Pix code begins with the prefix checked here, and the copied text is that same code.
        assertTrue(depositCode().startsWith("000201"))
        assertEquals(depositCode(), clipboardText())
        assertEquals("Código copiado!", pix.text(R.id.page_title))
        // After three seconds, the title goes back from the copied notice to the page's own title.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("Dados do Pix", pix.text(R.id.page_title))
    }

    @Test
    fun emptyOrZeroDepositAmountAndMissingAddressAreReported() {
        signInAs("ana@example.com")
        // Continue with an empty amount: the sheet opens, and the choice is answered with an error, not a deposit.
        val screen = startDeposit("")
        // Continue is enabled with nothing typed; the missing amount is reported only once an
        // option is chosen.
        assertTrue(screen.findViewById<View>(R.id.floating_button).isEnabled)
        chooseDepositOption(R.id.deposit_billet_option)
        waitUntil("amount error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(shownDialogText().contains("Informe o valor do depósito"))
        latestDialog().dismiss()
        // No deposit was created.
        assertEquals(0, server.list("wallet_deposits").size())

        // Zero and amounts out of R$ 50,00 to R$ 9.990,00 keep Continue disabled.
        val button = screen.findViewById<View>(R.id.floating_button)
        // Digits count as cents: 0 is zero, 4999 is 49,99 (below the minimum), 999001 is 9.990,01
        // (above the maximum), and 5000 is exactly the 50,00 minimum.
        for ((digits, enabled) in listOf("0" to false, "4999" to false, "999001" to false, "5000" to true)) {
            screen.type(R.id.value, digits)
            assertEquals(digits, enabled, button.isEnabled)
        }

        // A user without an address is told so.
        server.list("addresses").removeAll { true }
        // With every address removed from the server, the next Continue must report the missing
        // address.
        screen.tap(R.id.floating_button)
        waitUntil("address error") { latestDialog().isShowing && shownDialogText().contains("Cadastre um endereço") }
    }
}
