package com.jalneno.stubserver

fun StubServer.registerPayments() {
}
