package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalneno.CustomApplication
import com.jalneno.extensions.hideLoading
import com.jalneno.extensions.isUserInteractionEnabled
import com.jalneno.extensions.registerEventBus
import com.jalneno.extensions.showLoading
import com.jalneno.extensions.unregisterEventBus
import toothpick.Toothpick

/** Base of the bottom sheets, as BaseFragment is of the screens: binding, injection, EventBus. */
abstract class BaseBottomSheetFragment<B : ViewBinding>(private val registerBus: Boolean = true) :
    BottomSheetDialogFragment() {

    private var _binding: B? = null
    abstract fun getViewBinding(): B
    protected val binding: B get() = _binding!!

    open fun setListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Toothpick.inject(this, Toothpick.openScope(CustomApplication.APP_SCOPE))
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
