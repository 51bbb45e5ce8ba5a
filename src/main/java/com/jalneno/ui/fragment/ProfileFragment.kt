/*
 * Drives the profile screen. It switches the layout between a signed-out and a signed-in state,
 * based on the application's current user, and sends each button tap to a navigation destination,
 * a web view, a dialog or another activity. The presenter is attached in onCreate, and setupLayout
 * asks it to fill the signed-in fields. The wallet balance is requested through the presenter in
 * onResume and arrives in the @Subscribe handler onEvent, which stores the formatted amount that
 * the deposit and history screens receive. Sign-in and phone verification are started for a
 * result, and onActivityResult refreshes the layout and links the stored notification token once a
 * user exists.
 */
package com.jalneno.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.data.Config
import com.data.model.tickets.server.NotificationParams
import com.data.model.tickets.server.WalletBalanceResponse
import com.data.prefs
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.onesignal.OneSignal
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.FragmentProfileBinding
import com.jalneno.extensions.formatDecimal
import com.jalneno.extensions.gone
import com.jalneno.extensions.invisible
import com.jalneno.extensions.safeNavigate
import com.jalneno.extensions.visible
import com.jalneno.presenter.ProfilePresenter
import com.jalneno.ui.activity.GenericWebViewActivity
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.activity.PhoneVerificationActivity
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.util.DialogUtils
import com.jalneno.view.ProfileView
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

/**
 * Built on BaseFragment with the bottom navigation shown; the binding comes from getViewBinding,
 * and the listeners are set in setListeners.
 */
class ProfileFragment : BaseFragment<FragmentProfileBinding>(showBottomNav = true), ProfileView,
    AdapterView.OnItemSelectedListener {

    /**
     * Injected before use, since onCreate already calls takeView on it; reading the lateinit
     * before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: ProfilePresenter

    /**
     * False means the masked amount is showing; onRevealBalanceClicked flips this flag on every
     * tap and swaps the two amount views to match.
     */
    private var isBlackCoinBalanceVisible: Boolean = false
    /**
     * This is the default amount passed to the deposit and history screens until onEvent stores
     * the formatted balance.
     */
    private var walletBalance: String = "00,00"

    override fun getViewBinding(): FragmentProfileBinding =
        FragmentProfileBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is attached before setupLayout, because the signed-in branch calls
        // presenter.setUser, which relies on an attached view.
        presenter.takeView(this)
        setupLayout()
    }

    override fun onResume() {
        super.onResume()
        // The balance is only requested while a user exists, so a signed-out visit sends no wallet
        // request.
        CustomApplication.application.user?.let {
            fetchWalletBalance()
        }
        // Runs again on every resume, so a sign-in or sign-out that happened on another screen
        // shows up when the user returns.
        setupLayout()
    }

    override fun setUserName(name: String?) {
        binding.profileName.text = name
    }

    override fun setUserEmail(email: String?) {
        binding.profileEmail.text = email
    }

    override fun setUserImage(facebookPhoto: String?) {
        // A non-null URL is loaded with a circle crop and shows the placeholder while loading; a
        // null one sets the placeholder drawable as the view's background instead.
        if (facebookPhoto != null)
            Glide.with(binding.profileAvatarPhoto.context)
                .load(facebookPhoto)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .circleCrop()
                .placeholder(ContextCompat.getDrawable(activity as MainActivity, R.drawable.profile_avatar_placeholder))
                .into(binding.profileAvatarPhoto)
        else
            binding.profileAvatarPhoto.background = ContextCompat.getDrawable(
                activity as MainActivity,
                R.drawable.profile_avatar_placeholder
            )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the result code is checked, not the request code, so both the sign-in and the phone
        // verification launches can reach this branch.
        if (resultCode == ProfileConstants.SIGN_RESULT_CODE) {
            val user = CustomApplication.application.user

            if (user != null) {
                // The layout is refreshed first, so the signed-in views appear before the email is
                // registered with OneSignal and the token is linked.
                setupLayout()
                OneSignal.setEmail(user.email)
                // The token is only linked when one is stored in prefs; with no stored token the
                // presenter is not called.
                prefs.notificationToken?.let {
                    presenter.linkUserToken(NotificationParams(it))
                }
            }
        }
    }

    override fun setListeners() {

        binding.buttonLogin.setOnClickListener {
            // Started for a result so that onActivityResult can switch the screen to its signed-in
            // layout after login.
            startActivityForResult(SignInActivity.getActivityIntent(activity as MainActivity), ProfileConstants.SIGN_REQUEST_CODE)
        }

        with(binding) {

            balanceTitle.setOnClickListener {
                onRevealBalanceClicked()
            }

            buttonEditProfile.setOnClickListener {
                findNavController().safeNavigate(ProfileFragmentDirections.actionProfileToEdit())
            }

            buttonEditPhone.setOnClickListener {
                // Reuses the sign-in request code, so a matching result from phone verification
                // triggers the same refresh as a login.
                startActivityForResult(
                    PhoneVerificationActivity.getActivityIntent(requireContext()),
                    ProfileConstants.SIGN_REQUEST_CODE
                )
            }

            buttonMyCards.setOnClickListener {
                findNavController().safeNavigate(ProfileFragmentDirections.actionProfileToMyCards())
            }

            buttonTheme.setOnClickListener {
                onThemeButtonClicked()
            }

            buttonLogout.setOnClickListener {
                onLogoutClicked()
            }

            buttonFrequentQuestions.setOnClickListener {
                startActivity(
                    GenericWebViewActivity.getActivityIntent(
                        activity as MainActivity, Config.frequentQuestionsUrl
                    )
                )
            }

            buttonTermsAndPolicy.setOnClickListener {
                startActivity(
                    GenericWebViewActivity.getActivityIntent(
                        activity as MainActivity, Config.termsAndPolicyUrl
                    )
                )
            }

            buttonReview.setOnClickListener {
                (activity as MainActivity).startAppReview()
            }

            buttonFollow.setOnClickListener {
                startFollowDialog()
            }

            buttonContact.setOnClickListener {
                startActivity(
                    GenericWebViewActivity.getActivityIntent(
                        activity as MainActivity, Config.contactUrl, true
                    )
                )
            }

            buttonDeposit.setOnClickListener {
                onWalletDepositClicked()
            }

            buttonWalletMore.setOnClickListener {
                onWalletMoreClicked()
            }

            buttonDeleteAccount.setOnClickListener {
                findNavController().safeNavigate(ProfileFragmentDirections.actionProfileToDeleteAccount())
            }

            followingContainer.setOnClickListener {
                findNavController().safeNavigate(ProfileFragmentDirections.actionProfileToLikedAgencies())
            }

            likesContainer.setOnClickListener {
                findNavController().safeNavigate(ProfileFragmentDirections.actionProfileToLikedEvents())
            }
        }
    }

    /**
     * The click listener ignores which item was picked: every entry of the menu opens wallet
     * history, and returning true marks the click as consumed.
     */
    private fun onWalletMoreClicked() {
        val popup = PopupMenu(requireContext(), binding.buttonWalletMore).apply {
            menuInflater.inflate(R.menu.menu_wallet_more, this.menu)
            setOnMenuItemClickListener {
                goToWalletHistoryScreen()
                return@setOnMenuItemClickListener true
            }
        }
        popup.show()
    }

    /**
     * Passes the stored walletBalance, which stays "00,00" until onEvent has received a positive
     * balance.
     */
    private fun goToWalletHistoryScreen() {
        findNavController().safeNavigate(
            ProfileFragmentDirections.actionProfileToWalletHistory(walletBalance)
        )
    }

    private fun fetchWalletBalance() {
        presenter.fetchWalletBalance()
    }

    private fun onWalletDepositClicked() {
        findNavController().safeNavigate(
            ProfileFragmentDirections.actionProfileToWalletDeposit(walletBalance)
        )
    }

    /**
     * Logout runs only on the positive choice; logoutUser must come before setupLayout so that
     * setupLayout reads a null user and shows the signed-out layout, and the scroll then returns
     * to the top.
     */
    private fun onLogoutClicked() {
        DialogUtils.showQuestion(
            activity as MainActivity,
            getString(R.string.logout_confirmation),
            R.string.no,
            R.string.yes,
        ) {
            CustomApplication.application.logoutUser()
            setupLayout()
            binding.scrollProfileContainer.scrollTo(0, 0)
        }
    }

    private fun onRevealBalanceClicked() {

        // While the amount is visible, a tap hides it and sets the ic_unhidden icon; while it is
        // hidden, a tap shows it and sets ic_hidden.
        if (isBlackCoinBalanceVisible) {
            binding.balanceTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, R.drawable.ic_unhidden, 0
            )
            binding.amountShown.gone()
            binding.amountHidden.visible()
            isBlackCoinBalanceVisible = false
        } else {
            binding.balanceTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, R.drawable.ic_hidden, 0
            )
            binding.amountShown.visible()
            binding.amountHidden.gone()
            isBlackCoinBalanceVisible = true
        }
    }

    /**
     * The dialog preselects the stored index, and the chosen index is saved before the night mode
     * is applied. For example, picking 1 stores 1 and switches to MODE_NIGHT_YES. An index outside
     * 0 to 2 is still saved but leaves the mode unchanged.
     */
    private fun onThemeButtonClicked() {
        DialogUtils.showSingleChoiceSelection(
            activity as MainActivity,
            R.array.themes,
            prefs.selectedTheme,
            R.string.theme
        ) { _, which, _ ->
            prefs.selectedTheme = which

            when (which) {
                0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
        }
    }

    /**
     * Each entry first tries to open the network's app and, if that throws, records the exception
     * to Crashlytics and the logger and then opens the web address in a browser.
     */
    private fun startFollowDialog() {
        DialogUtils.showListDialog(
            activity as MainActivity,
            R.array.social_networks
        ) { _, index, _ ->
            when (index) {
                0 -> {
                    try {
                        // getPackageInfo throws NameNotFoundException when the app package is
                        // absent, which sends control to the web fallback before the app link is
                        // ever fired.
                        requireContext().packageManager
                            .getPackageInfo("com.facebook.katana", 0)
                        val intent = Intent(
                            Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")
                        )
                        startActivity(intent)
                    } catch (e: Exception) {
                        Firebase.crashlytics.recordException(e)
                        CustomApplication.logger.e(e.message ?: "Exception", e)
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.facebook.com/example.page")
                            )
                        )
                    }
                }

                1 -> {
                    try {
                        val uri = Uri.parse("http://instagram.com/_u/example_account")
                        val instagram = Intent(Intent.ACTION_VIEW, uri)
                        // Restricting the intent to the app package makes startActivity throw
                        // ActivityNotFoundException when that app is missing, which leads to the
                        // unrestricted web link in the catch block.
                        instagram.setPackage("com.instagram.android")
                        startActivity(instagram)
                    } catch (e: Exception) {
                        Firebase.crashlytics.recordException(e)
                        CustomApplication.logger.e(e.message ?: "Exception", e)
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://instagram.com/example_account")
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Reads the current user once and sets every account-dependent view for that state. Signed
     * out, it hides the account sections and shows only the login button; signed in, it shows
     * them, fills the like and follow counts and asks the presenter to fill the profile fields.
     */
    private fun setupLayout() {
        with(binding) {
            val user = CustomApplication.application.user

            if (user == null) {
                // Clears any Glide request or image left in the avatar view, so a previous user's
                // photo does not stay behind the no-user avatar.
                Glide.with(binding.profileAvatarPhoto.context).clear(profileAvatarPhoto)
                profileAvatarPhotoNoUser.visible()
                profileAvatarPhoto.gone()
                profileName.invisible()
                profileEmail.invisible()
                blackCoinCard.gone()
                followingContainer.gone()
                likesContainer.gone()
                buttonEditProfile.gone()
                buttonEditPhone.gone()
                buttonMyCards.gone()
                buttonDeleteAccount.gone()
                buttonLogout.gone()
                buttonLogin.visible()
            } else {
                // The counts are read through the application's user again, and toString renders
                // each one as text.
                likesQuantity.text = CustomApplication.application.user?.totalEventsLikes.toString()
                followQuantity.text =
                    CustomApplication.application.user?.totalAgenciesLikes.toString()
                profileAvatarPhotoNoUser.gone()
                profileAvatarPhoto.visible()
                profileName.visible()
                profileEmail.visible()
                blackCoinCard.visible()
                followingContainer.visible()
                likesContainer.visible()
                // settings is only made visible in this branch; the signed-out branch leaves its
                // visibility as it was.
                settings.visible()
                buttonEditProfile.visible()
                buttonEditPhone.visible()
                buttonMyCards.visible()
                buttonDeleteAccount.visible()
                buttonLogout.visible()
                buttonLogin.gone()
                presenter.setUser()
            }
        }
    }

    fun onProfileReselected() {
        // Scrolls back to the top over 800 ms; it is public so the host can call it.
        binding.scrollProfileContainer.smoothScrollTo(0, 0, 800)
    }

    @Subscribe
    fun onEvent(walletBalanceResponse: WalletBalanceResponse) {
        // Every balance replaces the shown amount and the value handed to the deposit and history
        // screens; a zero or negative one reads "00,00", as before any balance has arrived.
        walletBalance = if (walletBalanceResponse.result.balance > 0) walletBalanceResponse.result.balance.formatDecimal() else "00,00"
        binding.amountShown.text = walletBalance
    }

    /**
     * Both codes are 1. The request code is used for the sign-in and phone verification launches,
     * and onActivityResult compares against the result code.
     */
    object ProfileConstants {
        const val SIGN_REQUEST_CODE = 1
        const val SIGN_RESULT_CODE = 1
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
