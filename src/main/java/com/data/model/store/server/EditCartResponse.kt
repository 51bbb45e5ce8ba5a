package com.data.model.store.server

/** The answer to a cart change (add, quantity, coupon): success, or the reason in message. */
class EditCartResponse : BaseResponse()
