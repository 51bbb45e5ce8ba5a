package com.jalneno.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Input masks: '#' takes one digit, any other character is written as it is. */
object Mask {

    fun unmask(text: String): String = text.replace(Regex("[^0-9]"), "")

    fun insert(mask: String, editText: EditText): TextWatcher = object : TextWatcher {
        private var updating = false
        private var old = ""

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val digits = unmask(s.toString())
            if (updating) {
                old = digits
                updating = false
                return
            }
            // On deletion the text is kept as typed, so a separator can be deleted.
            if (digits.length <= old.length) {
                old = digits
                return
            }
            val out = StringBuilder()
            var i = 0
            for (m in mask) {
                if (i >= digits.length) break
                if (m == '#') out.append(digits[i++]) else out.append(m)
            }
            updating = true
            editText.setText(out)
            editText.setSelection(out.length)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {}
    }
}
