package com.jalneno.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/*
 * Orders and tickets: the user's tickets (upcoming and past), transfers between users, ticket
 * orders waiting for payment (instalments, boleto or Pix) or under analysis, and store orders.
 */

private val SERVER_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

private fun brl(value: Double) = "R$ " + String.format(Locale("pt", "BR"), "%,.2f", value)

/** The app's order status ids: 9 waiting for payment, 15 under analysis, 25 transferred back. */
private fun appStatus(statusId: Int?) = when (statusId) { 2 -> 9; 3 -> 15; 4 -> 4; else -> 1 }

/** The app's payment type ids: 7 boleto, 22 Pix. */
private fun appPaymentType(paymentType: String?) = when {
    paymentType == null -> 0
    "pix" in paymentType -> 22
    listOf("billet", "boleto", "bank_slip").any { it in paymentType } -> 7
    else -> 1
}

private fun StubServer.userName(id: Int?) = id?.let { find("users", it) }?.str("name")

fun StubServer.registerOrders() {

    fun eventOf(order: JsonObject): JsonObject =
        order.getAsJsonObject("event") ?: find("events", order.int("event_id")!!) ?: JsonObject()

    /** One ticket as [userId] sees it; [ticket] is null for the units of an order not paid yet. */
    fun ticketJson(userId: Int, order: JsonObject, line: JsonObject, unit: Int, ticket: JsonObject?): JsonObject {
        val event = eventOf(order)
        val start = LocalDateTime.parse(event.str("date_event_start"), SERVER_DATE)
        val holder = ticket?.int("owner_user_id") ?: userId
        val from = ticket?.int("transferred_from_user_id")
        val isBuyer = order.int("user_id") == userId
        val receiver = if (isBuyer && holder != userId) find("users", holder) else null
        return JsonObject().apply {
            // Units of unpaid orders have no ticket yet: they are numbered after their order.
            addProperty("id", ticket?.int("id") ?: (order.int("id")!! * 100 + unit + 1))
            addProperty("event_name", event.str("name"))
            addProperty("date", start.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
            addProperty("hour", start.format(DateTimeFormatter.ofPattern("HH:mm")))
            addProperty("type", line.str("name"))
            addProperty("allotment", line.str("lot"))
            addProperty("value", brl(line.dbl("unitPrice")!! + (line.dbl("tax") ?: 0.0)))
            addProperty("order_id", order.int("id"))
            addProperty("seat", ticket?.str("seat"))
            addProperty("sender_fullname", if (!isBuyer) userName(from) else null)
            addProperty("description", line.str("description"))
            addProperty("order_status_id",
                if (ticket?.int("returned_by_user_id") == userId && holder != userId) 25 else appStatus(order.int("status_id")))
            addProperty("transfer_created_at", if (receiver != null) ticket?.str("transfer_created_at") else null)
            addProperty("is_owner", isBuyer)
            addProperty("is_transferable", isBuyer && holder == userId && ticket != null)
            addProperty("receiver_photo", receiver?.str("photo"))
            addProperty("receiver_email", receiver?.str("email"))
            addProperty("receiver_fullname", receiver?.str("name"))
            addProperty("receiver_facebook", null as String?)
            addProperty("qrcode", ticket?.str("code") ?: "")
        }
    }

    /** The user's tickets grouped by event, upcoming ([future]) or past, soonest event first. */
    fun ticketsOf(userId: Int, future: Boolean): JsonArray {
        val orders = list("orders").map { it.asJsonObject }
        val issued = list("issued_tickets").map { it.asJsonObject }
        val seen = mutableListOf<Pair<JsonObject, JsonObject>>() // order, ticket json
        for (order in orders) {
            val lines = order.getAsJsonArray("lines").map { it.asJsonObject }
            val orderTickets = issued.filter { it.int("order_id") == order.int("id") }
            if (orderTickets.isEmpty()) {
                if (order.int("user_id") != userId || order.int("status_id") == 4) continue
                var unit = 0
                for (line in lines) repeat(line.int("quantity")!!) { seen += order to ticketJson(userId, order, line, unit++, null) }
            } else for (ticket in orderTickets) {
                val mine = order.int("user_id") == userId || ticket.int("owner_user_id") == userId ||
                    ticket.int("returned_by_user_id") == userId
                if (!mine) continue
                val line = lines.firstOrNull { it.int("ticketTypeId") == ticket.int("ticket_type_id") } ?: lines.first()
                seen += order to ticketJson(userId, order, line, 0, ticket)
            }
        }
        val now = LocalDateTime.now()
        return JsonArray().apply {
            seen.groupBy { it.first.int("event_id") }.values
                .map { group -> eventOf(group.first().first) to group }
                .filter { (event, _) -> LocalDateTime.parse(event.str("date_event_start"), SERVER_DATE).isAfter(now) == future }
                .sortedBy { (event, _) -> event.str("date_event_start") }
                .forEach { (event, group) ->
                    add(JsonObject().apply {
                        addProperty("event_id", group.first().first.int("event_id"))
                        addProperty("title", event.str("name"))
                        addProperty("date_event_start", event.str("date_event_start"))
                        addProperty("place", event.str("place"))
                        addProperty("address", event.str("city"))
                        addProperty("cover", event.str("cover"))
                        add("tickets", JsonArray().apply { group.forEach { add(it.second) } })
                    })
                }
        }
    }

    route("GET", "/api/user/tickets/future") { call -> ok("data" to ticketsOf(call.requireUser().int("id")!!, true)) }
    route("GET", "/api/user/tickets/past") { call -> ok("data" to ticketsOf(call.requireUser().int("id")!!, false)) }

    // --- transfers -------------------------------------------------------------------------------

    route("GET", "/api/tickets/transfer/check-user") { call ->
        val me = call.requireUser()
        val email = call.query["email"].orEmpty().trim()
        val receiver = list("users").map { it.asJsonObject }.firstOrNull { it.str("email").equals(email, ignoreCase = true) }
            ?: throw ApiError(404, "Nenhum usuário encontrado com o e-mail $email")
        if (receiver.int("id") == me.int("id")) throw ApiError(400, "Você não pode transferir um ingresso para você mesmo")
        ok("result" to mapOf("id" to receiver.int("id"), "fullname" to receiver.str("name"), "email" to receiver.str("email")))
    }

    route("POST", "/api/tickets/{ticketId}/transfer") { call ->
        val me = call.requireUser().int("id")!!
        val ticket = findOr404("issued_tickets", call.pathInt("ticketId"), "Ingresso")
        val order = findOr404("orders", ticket.int("order_id")!!, "Pedido")
        if (order.int("user_id") != me || ticket.int("owner_user_id") != me)
            throw ApiError(400, "Este ingresso não pode ser transferido")
        val receiver = findOr404("users", call.json().int("user_id") ?: 0, "Usuário")
        if (receiver.int("id") == me) throw ApiError(400, "Você não pode transferir um ingresso para você mesmo")
        ticket.addProperty("owner_user_id", receiver.int("id"))
        ticket.addProperty("transferred_from_user_id", me)
        ticket.addProperty("transfer_created_at", now())
        ticket.add("returned_by_user_id", null)
        ok("result" to mapOf("ticket_transfer" to mapOf(
            "created_at" to ticket.str("transfer_created_at"),
            "receiver_user" to mapOf("email" to receiver.str("email"), "fullname" to receiver.str("name"),
                "facebook" to null, "facebook_photo" to receiver.str("photo"))
        )))
    }

    route("POST", "/api/tickets/{ticketId}/transfer-back") { call ->
        val me = call.requireUser().int("id")!!
        val ticket = findOr404("issued_tickets", call.pathInt("ticketId"), "Ingresso")
        val sender = ticket.int("transferred_from_user_id")
        if (ticket.int("owner_user_id") != me || sender == null) throw ApiError(400, "Este ingresso não pode ser devolvido")
        ticket.addProperty("owner_user_id", sender)
        ticket.add("transferred_from_user_id", null)
        ticket.add("transfer_created_at", null)
        ticket.addProperty("returned_by_user_id", me)
        ok()
    }

    // --- ticket orders ----------------------------------------------------------------------------

    fun myOrder(call: Call): JsonObject {
        val order = findOr404("orders", call.pathInt("orderId"), "Pedido")
        if (order.int("user_id") != call.requireUser().int("id")) throw ApiError(404, "Pedido não encontrado")
        return order
    }

    route("GET", "/api/orders/{orderId}") { call ->
        val order = myOrder(call)
        ok("result" to mapOf(
            "id" to order.int("id"),
            "status_id" to appStatus(order.int("status_id")),
            "amount" to order.dbl("amount"),
            "payment_type" to mapOf("id" to appPaymentType(order.str("payment_type")), "name" to order.str("payment_type")),
            "order_installments" to order.getAsJsonArray("installments").map { it.asJsonObject }.map { inst ->
                mapOf(
                    "id" to inst.int("id"), "number" to inst.int("number"), "amount" to inst.dbl("amount"),
                    "expiration_date" to inst.str("expiration_date"),
                    "billets" to listOfNotNull(inst.str("barcode")?.let { mapOf("barcode" to it) }),
                    "pix_list" to listOfNotNull(inst.str("pix_code")?.let { mapOf("url" to it) })
                )
            }
        ))
    }

    /** Makes the boleto or Pix code of an instalment that has none. */
    route("POST", "/api/orders/{orderId}/installments/{installmentId}/generate") { call ->
        val order = myOrder(call)
        if (order.int("status_id") != 2) throw ApiError(400, "Este pedido não está aguardando pagamento")
        val inst = order.getAsJsonArray("installments").map { it.asJsonObject }
            .firstOrNull { it.int("id") == call.pathInt("installmentId") } ?: throw ApiError(404, "Parcela não encontrada")
        val cents = Math.round(inst.dbl("amount")!! * 100)
        val ref = "%06d%02d".format(order.int("id"), inst.int("number"))
        if (appPaymentType(order.str("payment_type")) == 22) {
            if (inst.str("pix_code") == null) inst.addProperty("pix_code", "00020126580014br.gov.bcb.pix0136jalneno-${ref}52040000530398654${"%010d".format(cents)}6304")
        } else if (inst.str("barcode") == null) {
            inst.addProperty("barcode", "34191.79001 ${ref.take(5)}.${ref.drop(5)}00 00000.000000 1 ${"%014d".format(cents)}")
        }
        ok()
    }

    route("GET", "/api/orders/{orderId}/auto-review") { call ->
        val order = myOrder(call)
        if (order.int("status_id") != 3) throw ApiError(400, "Este pedido não está em análise")
        ok("result" to "http://${call.header("Host")}/api/orders/${order.int("id")}/review")
    }

    route("GET", "/api/orders/{orderId}/review") { call ->
        "<html><body><h1>Análise do pedido #${call.path("orderId")}</h1><p>Envie seus documentos para agilizar a análise.</p></body></html>"
    }

    // --- store orders -----------------------------------------------------------------------------

    fun storeName(storeId: Int?) = list("stores").map { it.asJsonObject }.firstOrNull { it.int("store_id") == storeId }?.str("name")

    route("GET", "/store/orders") { call ->
        val user = list("users").map { it.asJsonObject }.firstOrNull { it.str("email").equals(call.query["customer_email"], ignoreCase = true) }
            ?: throw ApiError(404, "Cliente não encontrado")
        val orders = list("store_orders").map { it.asJsonObject }.filter { it.int("user_id") == user.int("id") }.sortedByDescending { it.int("id") }
        ok("products" to orders.map { order ->
            val items = order.getAsJsonArray("items").map { it.asJsonObject }
            mapOf(
                "order_id" to order.int("id"),
                "name" to items.firstOrNull()?.str("name"),
                "quantity" to items.sumOf { it.int("quantity") ?: 0 },
                "order" to mapOf(
                    "store_info" to mapOf("store_id" to order.int("store_id"), "name" to storeName(order.int("store_id"))),
                    "total" to order.dbl("total"), "date_added" to order.str("created_at")
                )
            )
        })
    }

    /** Store order status ids as the app reads them: 1 received, 15 paid, 18 sent, 5 delivered, 7 cancelled. */
    route("GET", "/store/stores/{storeId}/orders/{orderId}") { call ->
        val order = findOr404("store_orders", call.pathInt("orderId"), "Pedido")
        if (order.int("store_id") != call.pathInt("storeId")) throw ApiError(404, "Pedido não encontrado")
        val paymentCode = when (appPaymentType(order.str("payment_type"))) {
            22 -> "ingresse_pix"; 7 -> "ingresse_bank_slip"; else -> "ingresse_credit_card"
        }
        ok("store_order" to mapOf(
            "order_id" to order.int("id"),
            "store_info" to mapOf("store_id" to order.int("store_id"), "name" to storeName(order.int("store_id"))),
            "products" to order.getAsJsonArray("items").map { it.asJsonObject }.map { item ->
                mapOf("product_id" to item.int("product_id"), "name" to item.str("name"), "price" to item.dbl("price"), "quantity" to item.int("quantity"))
            },
            "subtotal" to order.dbl("subtotal"), "shipping" to order.dbl("shipping"), "total" to order.dbl("total"),
            "shipping_code" to order.str("shipping_code"),
            "shipping_address" to order.str("shipping_address"),
            "config_pickup_address" to order.str("config_pickup_address"),
            "config_pickup_office_hours" to order.str("config_pickup_office_hours"),
            "payment_code" to paymentCode,
            "order_status_id" to (order.int("shipping_status_id") ?: when (order.int("status_id")) { 1 -> 15; 4 -> 7; else -> 1 }),
            "qr_code" to order.str("qr_code")
        ))
    }
}
