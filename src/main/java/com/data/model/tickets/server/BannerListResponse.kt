/*
 * Home banners read from "result", with BaseResponse status; null when absent.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.Banner
import com.google.gson.annotations.SerializedName

class BannerListResponse(@SerializedName("result") val result: List<Banner>?) : BaseResponse()
