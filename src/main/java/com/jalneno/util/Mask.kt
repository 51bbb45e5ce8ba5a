package com.jalneno.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Input masks where '#' stands for a digit, e.g. "##/##/####". */
object Mask {

    fun unmask(text: String): String = text.filter { it.isDigit() }

    fun insert(mask: String, editText: EditText): TextWatcher = object : TextWatcher {
        private var updating = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (updating) return
            val digits = unmask(s.toString())
            val masked = StringBuilder()
            var i = 0
            for (m in mask) {
                if (i >= digits.length) break
                masked.append(if (m == '#') digits[i++] else m)
            }
            updating = true
            editText.setText(masked)
            editText.setSelection(masked.length)
            updating = false
        }

        override fun afterTextChanged(s: Editable?) {}
    }
}
