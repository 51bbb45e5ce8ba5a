package com.jalneno.stubserver

fun StubServer.registerOrders() {
}
