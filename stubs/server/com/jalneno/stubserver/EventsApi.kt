package com.jalneno.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Events: the paged list (by city), the cities, search, detail, groups, likes and agencies. */
fun StubServer.registerEvents() {
    route("GET", "/api/events") { call ->
        val page = call.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val events = upcomingEvents().filter { inCity(it, call.query["city"]) }
        ok("result" to events.drop((page - 1) * EVENTS_PAGE_SIZE).take(EVENTS_PAGE_SIZE))
    }

    route("GET", "/api/events/locations") { _ ->
        ok("result" to upcomingEvents().mapNotNull { it.str("city") }.distinct().sorted())
    }

    // Every word must appear in the name, place or city, accents and case aside.
    route("GET", "/api/events/search") { call ->
        val words = fold(call.query["q"].orEmpty()).split(' ').filter { it.isNotBlank() }
        ok("result" to upcomingEvents().filter { event ->
            val text = fold(listOf("name", "place", "city").mapNotNull { event.str(it) }.joinToString(" "))
            inCity(event, call.query["city"]) && words.isNotEmpty() && words.all { it in text }
        })
    }

    route("GET", "/api/events/groups/{id}") { call ->
        val group = findOr404("events", call.pathInt("id"), "Evento")
        if (!group.bool("is_group")) throw ApiError(404, "Evento não encontrado")
        val subEvents = list("events").map { it.asJsonObject }.filter { it.int("group_id") == group.int("id") }
            .sortedBy { it.str("date_event_start") }
        ok("result" to eventDetail(group, call.user).apply {
            add("events", gson.toJsonTree(subEvents))
            addProperty("title", subEvents.map { it.str("date_event_start")!! }.let { dates ->
                if (dates.isEmpty()) null else "${brDate(dates.first())} a ${brDate(dates.last())}"
            })
            addProperty("terms", group.str("terms"))
            addProperty("max_number_tickets_per_sale", group.int("max_number_tickets_per_sale"))
        })
    }

    route("GET", "/api/events/{id}") { call ->
        ok("result" to eventDetail(findOr404("events", call.pathInt("id"), "Evento"), call.user))
    }

    route("POST", "/api/events/{id}/like") { call ->
        val userId = call.requireUser().int("id")!!
        val eventId = findOr404("events", call.pathInt("id"), "Evento").int("id")!!
        if (!likes().any { it.int("user_id") == userId && it.int("event_id") == eventId }) {
            list("event_likes").add(JsonObject().apply {
                addProperty("user_id", userId)
                addProperty("event_id", eventId)
            })
        }
        ok()
    }

    route("DELETE", "/api/events/{id}/like") { call ->
        val userId = call.requireUser().int("id")!!
        val eventId = call.pathInt("id")
        likes().filter { it.int("user_id") == userId && it.int("event_id") == eventId }.forEach { list("event_likes").remove(it) }
        ok()
    }

    route("GET", "/api/agencies") { _ ->
        ok("result" to list("agencies"))
    }

    route("GET", "/api/agencies/{id}") { call ->
        val agency = findOr404("agencies", call.pathInt("id"), "Produtora")
        ok("result" to agency.deepCopy().apply {
            add("events", gson.toJsonTree(upcomingEvents().filter { event ->
                event.getAsJsonArray("agency_ids")?.any { it.asInt == agency.int("id") } == true
            }))
        })
    }
}

const val EVENTS_PAGE_SIZE = 5

private fun inCity(event: JsonObject, city: String?) = city == null || event.str("city") == city

private fun fold(text: String) =
    java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

private fun brDate(serverDate: String) = serverDate.substring(0, 10).split('-').reversed().joinToString("/")

private fun StubServer.likes() = list("event_likes").map { it.asJsonObject }

/** The detail of an event or group: address, options (defaults + the event's own), agencies, the user's like. */
private fun StubServer.eventDetail(event: JsonObject, user: JsonObject?): JsonObject = JsonObject().apply {
    val id = event.int("id")!!
    listOf("id", "name", "cover", "date_event_start", "date_event_end", "date_start_sale").forEach { add(it, event.get(it)) }
    addProperty("slug", event.str("name")?.let { fold(it).replace(Regex("[^a-z0-9]+"), "-").trim('-') })
    addProperty("date_event", brDate(event.str("date_event_start")!!))
    addProperty("description", event.str("description").orEmpty())
    addProperty("sale_closed", event.bool("sale_closed"))
    add("category", null)
    add("event_address", JsonObject().apply {
        addProperty("place", event.str("place"))
        addProperty("address", event.str("address"))
        addProperty("city", event.str("city"))
        addProperty("full_address", listOfNotNull(event.str("place"), event.str("address"), event.str("city")).joinToString(", "))
        addProperty("show_maps", false)
    })
    add("event_option", eventOptionOf(event))
    add("agencies", JsonArray().also { out ->
        event.getAsJsonArray("agency_ids")?.forEach { agencyId -> find("agencies", agencyId.asInt)?.let { out.add(it) } }
    })
    addProperty("user_liked", user != null && likes().any { it.int("user_id") == user.int("id") && it.int("event_id") == id })
}
