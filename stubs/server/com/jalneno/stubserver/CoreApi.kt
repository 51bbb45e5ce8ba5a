package com.jalneno.stubserver

import java.util.UUID

/** Sign-in (plain: e-mail and password against the seeded users), and device registration. */
fun StubServer.registerCore() {
    route("POST", "/api/auth/login") { call ->
        val body = call.json()
        val user = list("users").map { it.asJsonObject }
            .firstOrNull { it.str("email").equals(body.str("email"), ignoreCase = true) && it.str("password") == body.str("password") }
            ?: throw ApiError(400, "E-mail ou senha inválidos")
        val token = UUID.randomUUID().toString()
        sessions[token] = user.int("id")!!
        ok("token" to token, "user" to publicUser(user))
    }

    route("POST", "/api/devices/notification-token") { call ->
        val devices = state.getAsJsonObject("devices") ?: com.google.gson.JsonObject().also { state.add("devices", it) }
        devices.addProperty(call.header("Pixel-Device-Id") ?: "unknown", call.json().str("notification_token"))
        call.user?.addProperty("notification_token", call.json().str("notification_token"))
        ok()
    }
}

/** A user as the app sees it: everything but the password. */
fun StubServer.publicUser(user: com.google.gson.JsonObject) = withProfile(user.deepCopy().apply { remove("password") })
