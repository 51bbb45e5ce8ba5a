package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalneno.CustomApplication
import com.jalneno.extensions.hideLoading
import com.jalneno.extensions.registerEventBus
import com.jalneno.extensions.showLoading
import com.jalneno.extensions.unregisterEventBus
import toothpick.Toothpick

/** A bottom sheet showing its view binding, injected from the app scope, on the EventBus while resumed if [registerBus]. */
abstract class BaseBottomSheetFragment<B : ViewBinding>(private val registerBus: Boolean = false) : BottomSheetDialogFragment() {

    private var _binding: B? = null
    protected val binding: B get() = _binding!!

    abstract fun getViewBinding(): B

    open fun setListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sheets are injected where Toothpick builds them (a screen's @Inject field), and the screen
        // may already watch their presenter; only a sheet the system rebuilt is injected here.
        if (savedInstanceState != null) Toothpick.inject(this, Toothpick.openScope(CustomApplication.APP_SCOPE))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = getViewBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        if (registerBus) registerEventBus()
    }

    override fun onPause() {
        super.onPause()
        unregisterEventBus()
    }

    open fun showLoading() {
        _binding?.root?.showLoading()
    }

    open fun hideLoading() {
        _binding?.root?.hideLoading()
    }
}
