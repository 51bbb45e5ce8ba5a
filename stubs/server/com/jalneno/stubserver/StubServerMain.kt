package com.jalneno.stubserver

/** Serves the replacement API on 127.0.0.1 (port from the first argument, 8080 by default) until stopped. */
fun main(args: Array<String>) {
    val server = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Server replacement at ${server.apiUrl} and ${server.storeApiUrl}")
    Thread.currentThread().join()
}
