package com.jalneno.util

import android.content.Context
import java.util.Calendar

/** A card brand: its name in the brand list and its code (as the server and the drawables name it). */
enum class CardFlag(val cardBrandCode: String, val prefix: Regex) {
    Elo("elo", Regex("^(4011(78|79)|431274|438935|451416|4576(31|32)|504175|5066|5067|509|627780|636297|636368|650|6516|6550)")),
    Hipercard("hipercard", Regex("^(606282|3841)")),
    Amex("amex", Regex("^3[47]")),
    Diners("dinersclub", Regex("^3(0[0-5]|[68])")),
    Mastercard("mastercard", Regex("^(5[1-5]|2(2[2-9]|[3-6]|7[01]|720))")),
    Visa("visa", Regex("^4"))
}

object PaymentsUtil {

    /** The brand a (masked or plain) card number belongs to, or null while it is unknown. */
    fun getCardTypeForNumber(number: String): CardFlag? {
        val digits = Mask.unmask(number)
        if (digits.isEmpty()) return null
        return CardFlag.entries.firstOrNull { it.prefix.containsMatchIn(digits) }
    }

    fun isCardHolderValid(name: String): Boolean = name.isNotBlank() && name.none { it.isDigit() }

    /** "MM/YY", a real month, not yet past. */
    fun isCardExpiryValid(expiry: String): Boolean {
        val match = Regex("^(\\d{2})/(\\d{2})$").find(expiry) ?: return false
        val month = match.groupValues[1].toInt()
        val year = 2000 + match.groupValues[2].toInt()
        if (month !in 1..12) return false
        val now = Calendar.getInstance()
        val thisYear = now.get(Calendar.YEAR)
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1)
    }

    /** 13 to 19 digits that pass the Luhn check. */
    fun isCardNumberValid(number: String): Boolean {
        val digits = Mask.unmask(number)
        if (digits.length !in 13..19) return false
        val sum = digits.reversed().mapIndexed { i, c ->
            val d = c.digitToInt()
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum()
        return sum % 10 == 0
    }

    /** Four digits for Amex, three for the others. */
    fun isCardCvvValid(cvv: String, number: String): Boolean {
        val size = if (getCardTypeForNumber(number) == CardFlag.Amex) 4 else 3
        return cvv.length == size && cvv.all { it.isDigit() }
    }

    /** ic_card_flag_<brand>_<color>, or 0 when there is none. */
    fun getCardImageResourceId(brand: String, color: String, context: Context): Int =
        context.resources.getIdentifier("ic_card_flag_${brand}_$color", "drawable", context.packageName)
}
