/*
 * Small Int checks, plus formatters that render server dates and amounts for the Brazilian locale
 * through CommonsUtils. A date that fails to parse becomes Date(0), so it prints the epoch's date
 * instead of throwing.
 */
package com.jalneno.extensions

import com.data.util.CommonsUtils
import java.text.NumberFormat

/**
 * True for null as well as for 0.
 */
fun Int?.isNullOrZero(): Boolean = this == null || this == 0

fun Int.isMoreThanZero(): Boolean = this > 0

/** -1 marks "no value" in navigation arguments. */
fun Int.isValid(): Boolean = this != -1

/** 1234.5 -> "R$ 1.234,50" */
fun Double.formatBRL(): String = NumberFormat.getCurrencyInstance(CommonsUtils.BR_LOCALE).format(this)
    .replace('\u00A0', ' ')

/** 1234.5 -> "1.234,50" */
fun Double.formatDecimal(): String = String.format(CommonsUtils.BR_LOCALE, "%,.2f", this)

/** A server date-time ("yyyy-MM-dd HH:mm:ss") -> "17 de dezembro de 2026 às 21:30". */
fun String.formatExtendedDateTime(): String = CommonsUtils.dateToString(
    "dd 'de' MMMM 'de' yyyy 'às' HH:mm",
    CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, this)
)

/**
 * Re-formats from inputPattern to day/month/year; for example, SERVER_DATE input "yyyy-MM-dd"
 * comes out as "dd/MM/yyyy".
 */
fun String.formatRegularDate(inputPattern: String): String =
    CommonsUtils.dateToString("dd/MM/yyyy", CommonsUtils.stringToDate(inputPattern, this))

/**
 * Same as formatRegularDate, but keeps hours and minutes as "dd/MM/yyyy HH:mm".
 */
fun String.formatRegularDateTime(inputPattern: String): String =
    CommonsUtils.dateToString("dd/MM/yyyy HH:mm", CommonsUtils.stringToDate(inputPattern, this))
