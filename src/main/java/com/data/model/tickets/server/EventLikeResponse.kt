/*
 * Like and unlike answers carry only BaseResponse's status fields.
 */
package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse

class EventLikeResponse : BaseResponse()

class EventUnlikeResponse : BaseResponse()
