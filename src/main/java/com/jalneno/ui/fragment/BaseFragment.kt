/*
 * Base fragment that owns a view binding, injects dependencies, shows or hides the host's bottom
 * navigation and turns server errors and exceptions into dialogs or log entries. The binding is
 * built once in onCreate and reused by onCreateView, so the same view survives until
 * destroyBinding clears it. Each onResume may register with the event bus and sets bottom
 * navigation visibility, and each onPause unregisters. The loading, error and button helpers all
 * go through the UI thread and skip their work once the binding has been cleared.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.data.exception.ServerException
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jalneno.CustomApplication
import com.jalneno.extensions.disableFloatingButton
import com.jalneno.extensions.enableFloatingButton
import com.jalneno.extensions.hide
import com.jalneno.extensions.hideLoading
import com.jalneno.extensions.isUserInteractionEnabled
import com.jalneno.extensions.registerEventBus
import com.jalneno.extensions.show
import com.jalneno.extensions.showLoading
import com.jalneno.extensions.unregisterEventBus
import com.jalneno.ui.activity.MainActivity
import com.jalneno.util.DialogUtils
import org.greenrobot.eventbus.Subscribe
import toothpick.Toothpick

abstract class BaseFragment<B : ViewBinding>(
    private val registerBus: Boolean = true,
    private val showBottomNav: Boolean = false
) : Fragment() {

    private var _binding: B? = null
    abstract fun getViewBinding(): B
    /**
     * Throws if read after destroyBinding or before onCreate, so helpers that may run late use
     * _binding instead.
     */
    protected val binding: B get() = _binding!!

    open fun setListeners() {}

    // Resolved on first use, once the fragment is attached to MainActivity
    private val bottomNavView: BottomNavigationView? by lazy {
        (requireActivity() as MainActivity).getBottomNavView()
    }
    protected val bottomNav get() = bottomNavView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built once in onCreate, before injection, so getViewBinding must not use
        // injected fields.
        _binding = getViewBinding()
        Toothpick.inject(this, Toothpick.openScope(CustomApplication.APP_SCOPE))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuses the binding from onCreate; only after destroyBinding is a new one inflated here.
        _binding = _binding ?: getViewBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once the view exists, so subclasses can safely reach binding views in setListeners.
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        if (registerBus) {
            registerEventBus()
        }
        setupBottomNavVisibility()
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, even when registerBus is false and registration was skipped.
        unregisterEventBus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideLoading() // Garante que o loading seja escondido ao destruir a view
    }

    open fun showLoading() {
        // The work is skipped when the fragment is detached, because activity is then null.
        activity?.runOnUiThread {
            // Skipped after destroyBinding, so a late call never touches a cleared view.
            _binding?.apply {
                root.isUserInteractionEnabled(false)
                root.showLoading()
            }
        }
    }

    open fun hideLoading() {
        activity?.runOnUiThread {
            _binding?.apply {
                root.isUserInteractionEnabled(true)
                root.hideLoading()
            }
        }
    }

    open fun onError(error: String) {
        activity?.runOnUiThread {
            // Clears the overlay and re-enables touches before the dialog appears.
            hideLoading()
            activity?.let { DialogUtils.showMessage(it, error) }
        }
    }

    fun destroyBinding() {
        _binding = null
    }

    private fun setupBottomNavVisibility() {
        if (showBottomNav) {
            bottomNav?.show()
        } else {
            bottomNav?.hide()
        }
    }

    /**
     * When the exception has no message, only the loading overlay is cleared.
     */
    open fun onServerError(exception: ServerException) {
        hideLoading()

        exception.message?.apply {
            showErrorDialog(this)
        }
    }

    open fun showErrorDialog(
        message: String? = null,
        messageId: Int? = null,
        arg: Any? = null,
        action: ((MaterialDialog) -> Unit)? = null
    ) {
        // A message wins over messageId: with both given, only the message is shown, and with
        // neither nothing is shown.
        message?.let {
            activity?.runOnUiThread {
                DialogUtils.showMessage(requireContext(), it, action)
            }
            return
        }

        messageId?.let {
            activity?.runOnUiThread {
                // arg fills the single format placeholder in the string resource.
                DialogUtils.showMessage(requireContext(), getString(it, arg), action)
            }
        }
    }

    open fun continueButtonEnabled(enabled: Boolean) {
        if (!enabled) {
            _binding?.root?.disableFloatingButton()
            return
        }

        _binding?.root?.enableFloatingButton()
    }

    /**
     * With the event bus's default event inheritance, one posted exception reaches every overload
     * here whose parameter type it matches.
     */
    @Subscribe
    open fun onEvent(exception: ServerException) {
        onServerError(exception)
    }

    @Subscribe
    open fun onEvent(ex: Exception) {
        Firebase.crashlytics.recordException(ex)
        CustomApplication.logger.e(ex.message ?: "Exception", ex)
    }

    @Subscribe
    open fun onEvent(t: Throwable) {
        Firebase.crashlytics.recordException(t)
        CustomApplication.logger.e(t.message ?: "Exception", t)
    }
}
