/*
 * Builds its one EditText in code, adds it at full width in a vertical layout, and exposes the
 * trimmed text as couponCode for the dialog that hosts it.
 */
package com.jalneno.ui.custom

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import com.jalneno.R

/** The field a discount coupon is typed in, shown inside a dialog. */
class DiscountCouponRequestView(context: Context) : LinearLayout(context) {

    private val input = EditText(context).apply {
        // A fixed id lets the framework save and restore the typed text with the view state.
        id = R.id.coupon_code_input
        hint = context.getString(R.string.coupon_code_hint)
        isSingleLine = true
    }

    val couponCode: String get() = input.text.toString().trim()

    init {
        orientation = VERTICAL
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
