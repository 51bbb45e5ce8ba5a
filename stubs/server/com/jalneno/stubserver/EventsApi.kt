package com.jalneno.stubserver

fun StubServer.registerEvents() {
}
