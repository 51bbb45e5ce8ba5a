package com.jalneno.stubserver

import com.google.gson.JsonObject

/** The home feed: banners, the next events, the agencies spotlight and the stores. */
fun StubServer.registerHome() {
    route("GET", "/api/home/banners") { _ ->
        val banners = list("banners").map { it.asJsonObject }.mapNotNull { banner ->
            val event = find("events", banner.int("event_id")!!) ?: return@mapNotNull null
            banner.deepCopy().apply {
                addProperty("event_name", event.str("name"))
                addProperty("is_group", event.bool("is_group"))
            }
        }
        ok("result" to banners)
    }

    route("GET", "/api/home/events") { call ->
        val limit = call.query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        ok("result" to upcomingEvents().filter { call.query["city"] in listOf(null, it.str("city")) }.take(limit))
    }

    route("GET", "/api/agencies/spotlight") { _ ->
        ok("result" to list("agencies").map { it.asJsonObject }.filter { it.bool("spotlight") })
    }

    // The store API need not send the success flag (the app takes any store answer with a body);
    // this list leaves it out.
    route("GET", "/store/stores/home") { _ ->
        mapOf("stores" to list("stores").map { it.asJsonObject }.map { store ->
            store.deepCopy().apply {
                add("products", gson.toJsonTree(list("products").map { it.asJsonObject }
                    .filter { it.int("store_id") == store.int("store_id") }.take(4)))
            }
        })
    }
}

/** Published events and groups not over yet, the soonest first; sub-events of a group are left out. */
fun StubServer.upcomingEvents(): List<JsonObject> = list("events").map { it.asJsonObject }
    .filter { it.int("group_id") == null }
    .sortedBy { it.str("date_event_start") }
