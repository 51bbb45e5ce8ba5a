package com.jalneno.stubserver

import com.google.gson.JsonObject

/** Events: the paged list (by city), the cities, search, detail, groups, likes and agencies. */
fun StubServer.registerEvents() {
    route("GET", "/api/events") { call ->
        val page = call.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val city = call.query["city"]
        val events = upcomingEvents().filter { city == null || it.str("city") == city }
        ok("result" to events.drop((page - 1) * EVENTS_PAGE_SIZE).take(EVENTS_PAGE_SIZE))
    }

    route("GET", "/api/events/locations") { _ ->
        ok("result" to upcomingEvents().mapNotNull { it.str("city") }.distinct().sorted())
    }
}

const val EVENTS_PAGE_SIZE = 5
