/*
 * Hosts the bottom-navigation screens and hands tab switching, back handling and saved state to a
 * BottomNavManager built over nav_host_container. On creation it builds that manager, registers
 * for OneSignal subscription changes, sends the current push token through the presenter, copies
 * notification extras into the shared view model and installs a back callback. Screens later call
 * onPurchaseConcluded to switch tab, pop detail destinations after a short delay and optionally
 * ask for an in-app review. Reselecting a tab is forwarded to that tab's root fragment.
 */
package com.jalneno.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.data.model.tickets.PushNotificationData
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.onesignal.OSDeviceState
import com.onesignal.OSSubscriptionObserver
import com.onesignal.OSSubscriptionStateChanges
import com.onesignal.OneSignal
import com.jalneno.CustomApplication
import com.jalneno.R
import com.jalneno.databinding.ActivityMainBinding
import com.jalneno.extensions.safeFindNavController
import com.jalneno.presenter.MainPresenter
import com.jalneno.ui.BottomNavManager
import com.jalneno.ui.MenuReselectionCallback
import com.jalneno.ui.fragment.EventsFragment
import com.jalneno.ui.fragment.HomeFragment
import com.jalneno.ui.fragment.OrdersFragment
import com.jalneno.ui.fragment.ProfileFragment
import com.jalneno.ui.fragment.StoresFragment
import com.jalneno.view.MainView
import com.jalneno.viewmodel.MainViewModel
import javax.inject.Inject

class MainActivity : BaseContainerActivity<ActivityMainBinding>(), MainView, MenuReselectionCallback,
    OSSubscriptionObserver {

    /**
     * Stays null until setupNavigationManager first runs, and every use goes through a safe call,
     * so calls made before then are skipped.
     */
    private var bottomNavManager: BottomNavManager? = null

    /**
     * Kotlin lazy runs the lookup once, on first access, and keeps that result, null included, for
     * the activity's life.
     */
    private val bottomNav: BottomNavigationView? by lazy {
        findViewById(R.id.bottom_navigation)
    }

    private val viewModel: MainViewModel by viewModels()

    /**
     * Created only when startAppReview first needs it.
     */
    private val reviewManager: ReviewManager by lazy { ReviewManagerFactory.create(this) }

    @Inject
    lateinit var presenter: MainPresenter

    override fun getViewBinding(): ActivityMainBinding = ActivityMainBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupNavigationManager()
        initOneSignal()
        checkPushNotification()
        setOnBackPressed()
    }

    /**
     * When the manager is null, the elvis branch creates it. When it exists, setupNavController is
     * called instead, and the run block also executes if that call yields null.
     */
    private fun setupNavigationManager() {
        bottomNavManager?.setupNavController()
            ?: run {
                bottomNavManager = BottomNavManager(
                    supportFragmentManager,
                    R.id.nav_host_container,
                    findViewById(R.id.bottom_navigation),
                    this
                )
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        bottomNavManager?.onSaveInstanceState(outState)
    }

    /**
     * State is handed to the existing manager first, so setupNavController runs with the restored
     * state already in place.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        bottomNavManager?.onRestoreInstanceState(savedInstanceState)
        setupNavigationManager()
    }

    private fun setOnBackPressed() {
        // This callback stays enabled, so the dispatcher's default back behaviour never runs while
        // this activity is shown.
        onBackPressedDispatcher.addCallback {
            // A missing manager counts as handled, so the press is swallowed. When the manager
            // declines, the home tab closes the activity and any other tab pops the fragment back
            // stack.
            val handled = bottomNavManager?.onBackPressed() ?: true
            if (!handled) {
                if (bottomNav?.selectedItemId == R.id.home) {
                    finish()
                } else {
                    supportFragmentManager.popBackStackImmediate()
                }
            }
        }
    }

    private fun initOneSignal() {
        OneSignal.addSubscriptionObserver(this)

        // deviceState can be null, for example before OneSignal has a device registered, so the
        // presenter may receive a null token here.
        val pushToken: String? = OneSignal.deviceState?.pushToken

        presenter.sendNotificationToken(pushToken)

    }

    private fun checkPushNotification() {
        if (intent.getBooleanExtra("fromNotification", false)) {
            viewModel.setPushNotificationData(
                PushNotificationData(
                    eventId = intent.getStringExtra("eventId"),
                    isGroup = intent.getBooleanExtra("isGroup", false)
                )
            )
        }
    }

    override fun onOSSubscriptionChanged(stateChanges: OSSubscriptionStateChanges) {

        // Only the change from unsubscribed to subscribed sends a token. userId is checked only as
        // a guard, and it is never sent.
        if (!stateChanges.from.isSubscribed && stateChanges.to.isSubscribed) {
            val deviceState: OSDeviceState? = OneSignal.deviceState
            val userId: String? = deviceState?.userId
            val pushToken: String? = deviceState?.pushToken

            if (userId != null && pushToken != null) {
                presenter.sendNotificationToken(pushToken)
            }
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 991 routes the result to the fragment stored in the view model. The
        // reference is cleared after every result, so any other request code also drops it.
        if (requestCode == 991) {
            viewModel.gPayFragment?.onGPayResult(requestCode, resultCode, data)
        }
        viewModel.gPayFragment = null
    }

    fun getBottomNavView(): BottomNavigationView? {
        return bottomNav
    }

    fun startAppReview() {
        // If the request task fails, nothing is shown and no retry is made.
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener {
                    // O resultado do fluxo de avaliação é ignorado.
                }
            }
        }
    }

    /**
     * With the defaults, the home tab is selected and a review is requested.
     */
    fun onPurchaseConcluded(
        fragment: Fragment,
        runAppReview: Boolean = true,
        bottomNavId: Int = R.id.home
    ) {
        bottomNav?.selectedItemId = bottomNavId
        // Popping waits 300 ms on the main looper so it runs after the tab change. Each inclusive
        // pop removes that destination and everything above it when it is on the stack, and does
        // nothing otherwise. A null controller skips all four pops.
        Handler(Looper.getMainLooper()).postDelayed({
            fragment.safeFindNavController()?.let { navController ->
                navController.popBackStack(R.id.eventDetailScreen, true)
                navController.popBackStack(R.id.eventGroupDetailScreen, true)
                navController.popBackStack(R.id.storeDetailScreen, true)
                navController.popBackStack(R.id.productDetailScreen, true)
            }
        }, 300)
        // Starts immediately, without waiting for the delayed pops.
        if (runAppReview) {
            startAppReview()
        }
    }

    /**
     * Tags BottomNavManager#0 to #4 map the tabs in this order: home, events, stores, orders,
     * profile. first() throws NoSuchElementException when a tab has no child fragments yet. That
     * exception is caught, sent to Crashlytics and logged. The safe cast silently ignores a root
     * fragment of another type.
     */
    override fun onMenuItemReselected(itemId: Int) {
        when (itemId) {
            R.id.home -> {
                try {
                    supportFragmentManager
                        .findFragmentByTag("BottomNavManager#0")
                        ?.childFragmentManager
                        ?.fragments
                        ?.first()
                        ?.let {
                            (it as? HomeFragment)?.onHomeReselected()
                        }
                } catch (e: Exception) {
                    // Recording to Crashlytics and the app logger keeps a failed reselect from
                    // crashing the activity.
                    Firebase.crashlytics.recordException(e)
                    CustomApplication.logger.e(e.message ?: "Exception", e)
                }
            }
            // Tag #1 holds the events tab, so its root must be an EventsFragment for the callback
            // to fire.
            R.id.events -> {
                try {
                    supportFragmentManager
                        .findFragmentByTag("BottomNavManager#1")
                        ?.childFragmentManager
                        ?.fragments
                        ?.first()
                        ?.let {
                            (it as? EventsFragment)?.onEventsReselected()
                        }
                } catch (e: Exception) {
                    Firebase.crashlytics.recordException(e)
                    CustomApplication.logger.e(e.message ?: "Exception", e)
                }
            }
            // Tag #2 holds the stores tab, so its root must be a StoresFragment for the callback
            // to fire.
            R.id.stores -> {
                try {
                    supportFragmentManager
                        .findFragmentByTag("BottomNavManager#2")
                        ?.childFragmentManager
                        ?.fragments
                        ?.first()
                        ?.let {
                            (it as? StoresFragment)?.onStoresReselected()
                        }
                } catch (e: Exception) {
                    Firebase.crashlytics.recordException(e)
                    CustomApplication.logger.e(e.message ?: "Exception", e)
                }
            }
            // Tag #3 holds the orders tab, so its root must be an OrdersFragment for the callback
            // to fire.
            R.id.orders -> {
                try {
                    supportFragmentManager
                        .findFragmentByTag("BottomNavManager#3")
                        ?.childFragmentManager
                        ?.fragments
                        ?.first()
                        ?.let {
                            (it as? OrdersFragment)?.onOrdersReselected()
                        }
                } catch (e: Exception) {
                    Firebase.crashlytics.recordException(e)
                    CustomApplication.logger.e(e.message ?: "Exception", e)
                }
            }
            // Tag #4 holds the profile tab, so its root must be a ProfileFragment for the callback
            // to fire. Item ids not listed here fall through the when and do nothing.
            R.id.profile -> {
                try {
                    supportFragmentManager
                        .findFragmentByTag("BottomNavManager#4")
                        ?.childFragmentManager
                        ?.fragments
                        ?.first()
                        ?.let {
                            (it as? ProfileFragment)?.onProfileReselected()
                        }
                } catch (e: Exception) {
                    Firebase.crashlytics.recordException(e)
                    CustomApplication.logger.e(e.message ?: "Exception", e)
                }
            }
        }
    }

}
