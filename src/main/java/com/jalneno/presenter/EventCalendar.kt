package com.jalneno.presenter

import android.content.Intent
import android.provider.CalendarContract
import com.data.Config

/** What the event screens hand to the system: the calendar insert and the shared link. */
internal object EventCalendar {

    fun intent(title: String?, place: String?, startMillis: Long, endMillis: Long?): Intent =
        Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, title)
            .putExtra(CalendarContract.Events.EVENT_LOCATION, place)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis ?: startMillis)

    /** The event's page on the site that serves the API. */
    fun url(slug: String?): String = Config.apiUrl.substringBefore("api/") + "eventos/" + slug
}
