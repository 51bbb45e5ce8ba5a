/*
 * The event list answer. Its EventResult rows are turned into Event items by EventListMapper.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * dateStart stays as the raw server string, which EventListMapper parses with SERVER_DATE_TIME.
 */
class EventListResponse(@SerializedName("result") val result: List<EventResult>) : BaseResponse()

/** One event or event group of a list. */
data class EventResult(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("cover") val cover: String?,
    @SerializedName("date_event_start") val dateStart: String,
    @SerializedName("place") val place: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("is_group") val isGroup: Boolean
)
