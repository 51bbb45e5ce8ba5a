package com.jalneno.ui.custom

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import com.jalneno.R

/** The field a ticket's access code is typed in, shown inside a dialog. */
class EventPurchaseTicketCodeView(context: Context) : LinearLayout(context) {

    private val input = EditText(context).apply {
        id = R.id.ticket_code_input
        hint = context.getString(R.string.ticket_code_hint)
        isSingleLine = true
    }

    val ticketCode: String get() = input.text.toString().trim()

    init {
        orientation = VERTICAL
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
