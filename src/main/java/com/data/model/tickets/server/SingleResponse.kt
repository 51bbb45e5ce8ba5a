package com.data.model.tickets.server

import com.data.model.store.server.BaseResponse

/** An answer with no data: whether it worked and its message. */
class SingleResponse : BaseResponse()
