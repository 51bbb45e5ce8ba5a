package com.jalneno.stubserver

fun StubServer.registerStores() {
}
