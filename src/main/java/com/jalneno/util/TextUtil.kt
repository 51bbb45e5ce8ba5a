package com.jalneno.util

object TextUtil {

    /** Whether [cpf] (masked or digits only) has 11 digits whose two check digits are right. */
    fun checkCPF(cpf: String): Boolean {
        val digits = Mask.unmask(cpf).map { it - '0' }
        if (digits.size != 11 || digits.distinct().size == 1) return false
        fun check(n: Int) = (digits.take(n).mapIndexed { i, d -> d * (n + 1 - i) }.sum() * 10 % 11) % 10
        return check(9) == digits[9] && check(10) == digits[10]
    }
}
