package com.jalneno.stubserver

fun StubServer.registerCheckout() {
}
