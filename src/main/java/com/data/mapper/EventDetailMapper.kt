/*
 * Turns ticket-event server responses into the app's EventDetail and EventGroupDetail models,
 * reading every field from the response's result. Server date strings are parsed with the
 * SERVER_DATE_TIME pattern, and the event start yields both an "HH:mm" label and epoch
 * milliseconds. The object keeps no state between calls.
 */
package com.data.mapper

import com.data.model.tickets.EventDetail
import com.data.model.tickets.EventGroupDetail
import com.data.model.tickets.server.EventDetailResponse
import com.data.model.tickets.server.EventGroupDetailResponse
import com.data.util.CommonsUtils

object EventDetailMapper {

    fun toEventDetail(eventDetailResponse: EventDetailResponse): EventDetail {
        return eventDetailResponse.run {
            // The start date is parsed twice, once for the HH:mm label and once for its
            // millisecond time, and date_event fills both the second and the fourth argument. A
            // missing end date or category gives null, and seatsEnable is compared with true so
            // that a null flag becomes false.
            EventDetail(result.id, result.date_event, CommonsUtils.dateToString("HH:mm",
                CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, result.date_event_start)),
                result.date_event, result.name, result.slug, result.cover, result.event_address.place,
                result.event_address.latitude, result.event_address.longitude, result.event_address.zipcode,
                result.event_address.address, result.event_address.city, result.event_address.show_maps,
                result.category?.name, result.event_option.paymentCredit, result.event_option.paymentBillet,
                result.event_option.paymentAme, result.event_address.full_address, result.description,
                result.sale_closed, CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, result.date_start_sale),
                result.event_option.seatsEnable == true, result.agencies,
                CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, result.date_event_start).time,
                result.date_event_end?.let { CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, it).time },
                result.user_liked)
        }
    }

    fun toEventGroupDetail(eventDetailGroupResponse: EventGroupDetailResponse): EventGroupDetail {
        // Destructuring follows the component order of result, so reordering its properties shifts
        // values without any error; the two underscores skip the ninth and fifteenth components.
        return eventDetailGroupResponse.run {
            // desarmar las propiedades del request.
            val (id, name, slug, cover, dateEventStart, dateEventEnd,
                description, terms, _,
                agencies, option, address, events, title,
                _, showMaps, maxNumberTicketsPerSale
            ) = result

            // Only place and address are taken from the address object, and a null end date gives
            // a null end time.
            EventGroupDetail(id, name, cover, slug, title,
                CommonsUtils.dateToString("HH:mm",
                    CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, dateEventStart)),
                description, terms, agencies, option, address.place, address.address,
                events, showMaps, CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, dateEventStart).time
                , dateEventEnd?.let { CommonsUtils.stringToDate(CommonsUtils.SERVER_DATE_TIME, it).time },
                maxNumberTicketsPerSale)

        }
    }
}
