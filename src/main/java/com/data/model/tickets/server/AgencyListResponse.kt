/*
 * Agency answers: a list of agencies, and one agency with its events. Both carry BaseResponse
 * status. Without SerializedName, Gson matches JSON keys by property name.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.Agency

/**
 * The agencies list, read from "result".
 */
class AgencyListResponse(val result: List<Agency>) : BaseResponse()

/**
 * One agency's detail, read from "result".
 */
class AgencyDetailResponse(val result: AgencyDetailResult) : BaseResponse()

/** An agency with its upcoming events. */
data class AgencyDetailResult(val id: Int, val name: String?, val logo: String?, val events: List<EventResult>)
