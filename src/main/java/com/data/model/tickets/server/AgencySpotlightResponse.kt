/*
 * Spotlight agencies read from JSON "result" into agencyList, with BaseResponse status.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.Agency
import com.google.gson.annotations.SerializedName

class AgencySpotlightResponse(@SerializedName("result") val agencyList: List<Agency>) : BaseResponse()
