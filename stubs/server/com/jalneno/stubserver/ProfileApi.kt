package com.jalneno.stubserver

fun StubServer.registerProfile() {
}
