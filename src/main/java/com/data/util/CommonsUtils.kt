package com.data.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommonsUtils {
    val BR_LOCALE: Locale = Locale("pt", "BR")

    /** How the server writes dates and times. */
    const val SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss"
    const val SERVER_DATE = "yyyy-MM-dd"

    /** Parses [value] with [pattern]; a value that does not parse gives the epoch. */
    fun stringToDate(pattern: String, value: String?): Date =
        value?.let { runCatching { SimpleDateFormat(pattern, BR_LOCALE).parse(it) }.getOrNull() } ?: Date(0)

    fun dateToString(pattern: String, date: Date?): String =
        date?.let { SimpleDateFormat(pattern, BR_LOCALE).format(it) } ?: ""
}
