package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse

/** An answer with nothing to read but whether it worked. */
class SingleResponse : BaseResponse()
