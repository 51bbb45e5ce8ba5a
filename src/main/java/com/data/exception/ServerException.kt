package com.data.exception

/** A failed server call, with the message to show the user. */
class ServerException(message: String) : Exception(message)
