package com.jalneno.util

object TextUtil {

    /** A CPF (masked or plain) with 11 digits, not all the same, whose two check digits match. */
    fun checkCPF(cpf: String): Boolean {
        val d = Mask.unmask(cpf).map { it.digitToInt() }
        if (d.size != 11 || d.distinct().size == 1) return false
        fun check(n: Int) = (d.take(n).mapIndexed { i, v -> v * (n + 1 - i) }.sum() * 10 % 11) % 10
        return check(9) == d[9] && check(10) == d[10]
    }
}
