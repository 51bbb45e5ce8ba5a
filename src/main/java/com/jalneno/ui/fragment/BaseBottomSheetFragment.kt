package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalneno.extensions.hideLoading
import com.jalneno.extensions.isUserInteractionEnabled
import com.jalneno.extensions.registerEventBus
import com.jalneno.extensions.showLoading
import com.jalneno.extensions.unregisterEventBus

/**
 * A bottom sheet with a view binding, on the EventBus while shown when registerBus. The sheets are
 * built by Toothpick (`@Inject constructor()`), which injects their members then; injecting again
 * here would replace presenters that already hold state.
 */
abstract class BaseBottomSheetFragment<B : ViewBinding>(private val registerBus: Boolean) : BottomSheetDialogFragment() {

    private var _binding: B? = null
    protected val binding: B get() = _binding!!

    abstract fun getViewBinding(): B

    open fun setListeners() {}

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
        if (registerBus) unregisterEventBus()
    }

    open fun showLoading() {
        _binding?.root?.apply {
            isUserInteractionEnabled(false)
            showLoading()
        }
    }

    open fun hideLoading() {
        _binding?.root?.apply {
            isUserInteractionEnabled(true)
            hideLoading()
        }
    }
}
