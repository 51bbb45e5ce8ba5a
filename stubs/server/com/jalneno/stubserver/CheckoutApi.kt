package com.jalneno.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/**
 * Buying tickets: ticket types ("ticket_types", per event, `quantity` is the stock left), reservations
 * that check quantities and hold them ("reservations", see Contracts.kt), the seat map page with its
 * hold token ("seat_maps", "seat_holds"), the checkout summary with coupons ("coupons") and questions
 * ("event_questions"), the user's phone check and addresses ("addresses").
 */
fun StubServer.registerCheckout() {
    route("GET", "/api/events/{eventId}/tickets") { call ->
        val eventId = call.pathInt("eventId")
        val userId = call.user?.int("id")
        ok("result" to ticketTypesOf(eventId).map { type ->
            type.deepCopy().apply {
                listOf("password", "event_id").forEach { remove(it) }
                addProperty("quantity", available(type, userId))
                addProperty("value_with_tax", type.dbl("value")!! + type.dbl("tax")!!)
            }
        })
    }

    route("POST", "/api/tickets/reserve") { call ->
        val user = call.requireUser()
        val lines = call.jsonArray().map { it.asJsonObject }
        if (lines.isEmpty()) return@route refused("Selecione ao menos um ingresso")
        val types = lines.map { findOr404("ticket_types", it.int("id")!!, "Ingresso") }
        val eventId = types.first().int("event_id")!!
        if (types.any { it.int("event_id") != eventId }) return@route refused("Ingressos de eventos diferentes")
        val items = JsonArray()
        for ((line, type) in lines.zip(types)) {
            val quantity = line.int("quantity")!!
            problemOf(type, quantity, line.str("password"), user.int("id")!!)?.let { return@route refused(it) }
            items.add(itemOf(type, quantity, JsonArray().apply { repeat(quantity) { add(null as String?) } }))
        }
        hold(user.int("id")!!, eventId, items, null)
        ok("message" to "Ingressos reservados")
    }

    route("GET", "/api/events/{eventId}/seats") { call ->
        val eventId = call.pathInt("eventId")
        val token = UUID.randomUUID().toString()
        list("seat_holds").add(JsonObject().apply {
            addProperty("token", token)
            addProperty("event_id", eventId)
            addProperty("expires_at", System.currentTimeMillis() + HOLD_MILLIS)
        })
        ok("result" to mapOf("url" to "${apiUrl}events/$eventId/seats/map?token=$token", "seats_hold_token" to token))
    }

    // The seat map page the app's WebView shows; it calls the app through the AndroidPOS bridge.
    route("GET", "/api/events/{eventId}/seats/map") { call ->
        val eventId = call.pathInt("eventId")
        val taken = takenSeats(eventId, null)
        val buttons = seatsOf(eventId).joinToString("\n") { seat ->
            val label = seat.str("label")!!
            val type = find("ticket_types", seat.int("ticket_type_id")!!)!!
            val disabled = if (label in taken) " disabled" else ""
            "<button id='$label'$disabled onclick=\"toggle(this, ${type.int("id")}, ${type.bool("need_password")})\">" +
                "$label ${type.str("name")}</button>"
        }
        val remaining = list("seat_holds").map { it.asJsonObject }.firstOrNull { it.str("token") == call.query["token"] }
            ?.let { it.get("expires_at").asLong - System.currentTimeMillis() } ?: 0
        """<html><body>
$buttons
<script>
function toggle(b, ticketId, needPassword) {
  b.classList.toggle('chosen');
  if (b.classList.contains('chosen')) AndroidPOS.objectSelected(b.id, ticketId, needPassword);
  else AndroidPOS.objectDeselected(b.id, ticketId);
}
setTimeout(function () { AndroidPOS.onHoldTokenExpired(); }, $remaining);
AndroidPOS.onChartRendered();
</script>
</body></html>"""
    }

    route("POST", "/api/events/{eventId}/seats/reserve") { call ->
        val user = call.requireUser()
        val userId = user.int("id")!!
        val eventId = call.pathInt("eventId")
        val lines = call.jsonArray().map { it.asJsonObject }
        if (lines.isEmpty()) throw ApiError(400, "Selecione ao menos um assento")
        val token = lines.first().str("seats_hold_token")
        val holdOk = list("seat_holds").map { it.asJsonObject }
            .any { it.str("token") == token && it.int("event_id") == eventId && it.get("expires_at").asLong > System.currentTimeMillis() }
        if (!holdOk) throw ApiError(400, "O tempo de reserva dos assentos expirou")
        val taken = takenSeats(eventId, userId)
        val items = JsonArray()
        for ((typeId, seatLines) in lines.groupBy { it.int("id")!! }) {
            val type = findOr404("ticket_types", typeId, "Ingresso")
            val seats = JsonArray()
            for (line in seatLines) {
                val label = line.str("seat")
                if (seatsOf(eventId).none { it.str("label") == label && it.int("ticket_type_id") == typeId }) throw ApiError(400, "Assento $label inválido")
                if (label in taken) throw ApiError(400, "O assento $label não está mais disponível")
                if (type.bool("need_password") && line.str("password") != type.str("password")) throw ApiError(400, "Código inválido para o assento $label")
                seats.add(label)
            }
            problemOf(type, seats.size(), type.str("password"), userId, seated = true)?.let { throw ApiError(400, it) }
            items.add(itemOf(type, seats.size(), seats))
        }
        hold(userId, eventId, items, token)
        ok("message" to "Assentos reservados")
    }

    route("GET", "/api/events/{eventId}/checkout") { call ->
        ok("result" to checkoutOf(call.requireUser().int("id")!!, call.pathInt("eventId")))
    }

    route("POST", "/api/events/{eventId}/checkout/coupon") { call ->
        val userId = call.requireUser().int("id")!!
        val eventId = call.pathInt("eventId")
        val reservation = reservationOf(userId, eventId) ?: throw ApiError(404, "Nenhuma reserva para este evento")
        val coupon = list("coupons").map { it.asJsonObject }.firstOrNull {
            it.str("code").equals(call.query["code"], ignoreCase = true) && (it.int("event_id") ?: eventId) == eventId && it.bool("active")
        } ?: throw ApiError(400, "Cupom inválido ou expirado")
        reservation.addProperty("coupon", coupon.str("code"))
        reservation.addProperty("discount", reservation.dbl("amount_tickets")!! * coupon.dbl("percent")!! / 100)
        totals(reservation)
        ok("result" to checkoutOf(userId, eventId))
    }

    route("GET", "/api/users/verify") { call ->
        ok("phone_verified" to call.requireUser().bool("phone_verified"))
    }

    route("GET", "/api/users/addresses") { call ->
        ok("result" to addressesOf(call.requireUser().int("id")!!))
    }

    route("POST", "/api/users/addresses") { call ->
        val userId = call.requireUser().int("id")!!
        val address = call.json()
        if (listOf("zipcode", "street", "number", "city", "state").any { address.str(it).isNullOrBlank() }) {
            throw ApiError(400, "Preencha todos os campos do endereço")
        }
        list("addresses").add(address.apply {
            addProperty("id", nextId("addresses"))
            addProperty("user_id", userId)
        })
        ok("result" to addressesOf(userId))
    }
}

private const val HOLD_MILLIS = 10 * 60 * 1000L

/** Per transaction, taxes below this are raised to it (none when the tickets cost nothing). */
private const val MINIMUM_TAX = 5.0

/** A refused reservation: answered with success false, so the app restores its list. */
private fun StubServer.refused(message: String) = gson.toJsonTree(mapOf("success" to false, "message" to message))

private fun StubServer.ticketTypesOf(eventId: Int) = list("ticket_types").map { it.asJsonObject }.filter { it.int("event_id") == eventId }

private fun StubServer.seatsOf(eventId: Int): List<JsonObject> =
    list("seat_maps").map { it.asJsonObject }.firstOrNull { it.int("event_id") == eventId }
        ?.getAsJsonArray("seats")?.map { it.asJsonObject } ?: emptyList()

private fun StubServer.addressesOf(userId: Int) = list("addresses").map { it.asJsonObject }.filter { it.int("user_id") == userId }

/** The stock of a ticket type less what other users hold. */
private fun StubServer.available(type: JsonObject, userId: Int?): Int =
    type.int("quantity")!! - list("reservations").map { it.asJsonObject }.filter { it.int("user_id") != userId }
        .flatMap { it.getAsJsonArray("items").map { item -> item.asJsonObject } }
        .filter { it.int("ticket_type_id") == type.int("id") }.sumOf { it.int("quantity")!! }

/** Seats sold (issued tickets) or held by other users' reservations. */
private fun StubServer.takenSeats(eventId: Int, userId: Int?): Set<String> =
    (list("issued_tickets").map { it.asJsonObject }.filter { it.int("event_id") == eventId }.mapNotNull { it.str("seat") } +
        list("reservations").map { it.asJsonObject }.filter { it.int("event_id") == eventId && it.int("user_id") != userId }
            .flatMap { it.getAsJsonArray("items").flatMap { item -> item.asJsonObject.getAsJsonArray("seats") } }
            .filter { !it.isJsonNull }.map { it.asString }).toSet()

private fun StubServer.problemOf(type: JsonObject, quantity: Int, password: String?, userId: Int, seated: Boolean = false): String? {
    val name = type.str("name")
    val left = available(type, userId)
    return when {
        type.str("start_date")?.let { it > now() } == true -> "As vendas de $name ainda não começaram"
        quantity > left -> if (left == 0) "$name esgotado" else "Restam apenas $left ingressos de $name"
        !seated && quantity < type.int("min_quantity")!! -> "Compre ao menos ${type.int("min_quantity")} de $name"
        quantity > type.int("max_quantity")!! -> "Máximo de ${type.int("max_quantity")} ingressos de $name por compra"
        type.bool("need_password") && password != type.str("password") -> "Código inválido para $name"
        else -> null
    }
}

private fun itemOf(type: JsonObject, quantity: Int, seats: JsonArray) = JsonObject().apply {
    addProperty("ticket_type_id", type.int("id"))
    addProperty("name", type.str("name"))
    addProperty("lot", type.str("lot"))
    addProperty("description", type.str("description"))
    addProperty("unit_price", type.dbl("value"))
    addProperty("tax", type.dbl("tax"))
    addProperty("quantity", quantity)
    add("seats", seats)
}

/** Replaces the user's reservation for the event with these items. */
private fun StubServer.hold(userId: Int, eventId: Int, items: JsonArray, seatsToken: String?) {
    releaseHold(userId, eventId)
    list("reservations").add(totals(JsonObject().apply {
        addProperty("user_id", userId)
        addProperty("event_id", eventId)
        add("items", items)
        addProperty("seats_hold_token", seatsToken)
        add("coupon", null)
        addProperty("discount", 0.0)
    }))
}

/** Drops a reservation without selling it. */
private fun StubServer.releaseHold(userId: Int, eventId: Int) {
    val reservations = list("reservations")
    reservations.map { it.asJsonObject }.filter { it.int("user_id") == userId && it.int("event_id") == eventId }
        .forEach { reservations.remove(it) }
}

private fun totals(reservation: JsonObject): JsonObject = reservation.apply {
    val items = getAsJsonArray("items").map { it.asJsonObject }
    val tickets = items.sumOf { it.dbl("unit_price")!! * it.int("quantity")!! }
    val tax = items.sumOf { it.dbl("tax")!! * it.int("quantity")!! }
    addProperty("amount_tickets", tickets)
    val fee = if (tickets > 0) maxOf(tax, MINIMUM_TAX) else tax
    addProperty("amount_tax", fee)
    addProperty("minimum_tax", fee > tax)
    addProperty("amount", tickets + fee - dbl("discount")!!)
}

/** The event's payment options, as its detail and its checkout show them: defaults, then what the event sets under "option". */
fun eventOptionOf(event: JsonObject) = JsonObject().apply {
    addProperty("limit_per_user", 10); addProperty("group_ticket", false)
    addProperty("installment_quantity", 6); addProperty("installment_interest", 2.99)
    addProperty("interest_from_number_of_quantity", 2); addProperty("seats_enable", event.bool("seats_enable"))
    listOf("payment_credit", "payment_billet", "payment_pix", "payment_ame").forEach { addProperty(it, true) }
    listOf("payment_tap", "payment_transfer", "payment_credit_3ds", "sub_event_in_list").forEach { addProperty(it, false) }
    addProperty("sub_event_list_description", "Escolha a data")
    addProperty("installment_billet_interest", 1.99); addProperty("payment_billet_max_installment", 3)
    event.getAsJsonObject("option")?.entrySet()?.forEach { (k, v) -> add(k, v) }
}

/** Instalments 1..max of [amount]; from [from] on, each carries compound monthly [interest] (%). */
private fun installments(amount: Double, max: Int, interest: Double, from: Int) = (1..maxOf(1, max)).map { n ->
    val total = if (n >= from) amount * Math.pow(1 + interest / 100, n.toDouble()) else amount
    val rounded = Math.round(total * 100) / 100.0
    mapOf("installment" to n, "amount" to rounded,
        "description" to "${n}x de R$ %.2f (total R$ %.2f)".format(rounded / n, rounded).replace('.', ','))
}

/** The checkout summary of the user's reservation, as the app's EventCheckout. */
fun StubServer.checkoutOf(userId: Int, eventId: Int): JsonObject {
    val reservation = reservationOf(userId, eventId) ?: throw ApiError(404, "Nenhuma reserva para este evento")
    val event = findOr404("events", eventId, "Evento")
    val option = eventOptionOf(event)
    val start = event.str("date_event_start")!!
    val amount = reservation.dbl("amount")!!
    val billetInstallments = installments(amount, option.int("payment_billet_max_installment")!!, option.dbl("installment_billet_interest")!!, 2)
    val tickets = reservation.getAsJsonArray("items").map { it.asJsonObject }.flatMap { item ->
        (0 until item.int("quantity")!!).map { unit ->
            mapOf("id" to item.int("ticket_type_id"), "name" to item.str("name"), "price" to item.dbl("unit_price")!! + item.dbl("tax")!!,
                "tax" to item.dbl("tax"), "allotment" to item.int("ticket_type_id"), "allotment_name" to (item.str("lot") ?: ""),
                "tax_value" to item.dbl("tax"), "unit_price" to item.dbl("unit_price"),
                "seat" to item.getAsJsonArray("seats")?.get(unit)?.takeUnless { it.isJsonNull }?.asString)
        }
    }
    return gson.toJsonTree(mapOf(
        "event_id" to eventId,
        "event" to mapOf("name" to event.str("name"), "date" to start.substring(8, 10) + "/" + start.substring(5, 7) + "/" + start.substring(0, 4),
            "hour" to start.substring(11, 16)),
        "tickets" to tickets,
        "amount_tickets" to reservation.dbl("amount_tickets"), "amount_tax" to reservation.dbl("amount_tax"), "amount" to amount,
        "coupon" to reservation.str("coupon"), "discount" to reservation.dbl("discount"), "minimum_tax" to reservation.bool("minimum_tax"),
        "questions" to list("event_questions").map { it.asJsonObject }.filter { it.int("event_id") == eventId },
        "event_option" to option,
        "installments" to installments(amount, option.int("installment_quantity")!!, option.dbl("installment_interest")!!,
            option.int("interest_from_number_of_quantity")!!),
        "installments_billet" to billetInstallments,
        "installments_pix" to billetInstallments // the event's options have no Pix instalments of their own
    )).asJsonObject
}
