package com.jalneno.stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID
import kotlin.math.pow
import kotlin.math.roundToLong

/*
 * Payments: event payments (card, saved card, 3-D Secure, billet, Pix, AME, tap, free, wallet,
 * wallet + Pix) that turn the user's reservation into an order, with the options and instalments its
 * checkout (checkoutOf) offered, the verification of orders under
 * analysis, saved cards, and the store checkout's order and payments. Nothing is charged.
 * Antifraud (plain): a card of someone else (holder CPF not the user's) is put under analysis, which
 * the verification settles after two checks: approved up to R$ 500, refused above; an order above
 * R$ 1.000 goes to manual review (auto_review_url).
 */

private fun cents(v: Double) = (v * 100).roundToLong() / 100.0

private fun brl(v: Double) = "R$ " + String.format(java.util.Locale("pt", "BR"), "%,.2f", v)

/** The store's instalments of [amount]: 1 to [max] parts, with monthly [interest] % (Price table) from [interestFrom] parts on. */
fun installmentsOf(amount: Double, max: Int, interest: Double, interestFrom: Int): JsonArray = JsonArray().apply {
    for (n in 1..maxOf(1, max)) {
        val i = interest / 100
        val part = if (n >= interestFrom && n > 1 && i > 0) amount * i / (1 - (1 + i).pow(-n)) else amount / n
        val total = cents(part * n)
        add(JsonObject().apply {
            addProperty("installment", n)
            addProperty("amount", total)
            addProperty("description", "${n}x de ${brl(cents(part))} (${brl(total)})" + if (total > amount + 0.001) " com juros" else "")
        })
    }
}

private fun luhn(number: String) = number.length in 13..19 && number.all { it.isDigit() } && number.reversed()
    .mapIndexed { i, c -> c.digitToInt().let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d } }.sum() % 10 == 0

/**
 * Brands are told apart by the first digits only, so any number starting with 2 or 5 counts as
 * Mastercard, although Mastercard's 2-series covers only 2221 to 2720. Elo cards whose numbers
 * start with 4 or 5 come out as Visa or Mastercard, and every unmatched number, Discover or JCB
 * among them, is taken as Elo.
 */
private fun brandOf(number: String) = when {
    number.startsWith("34") || number.startsWith("37") -> "amex"
    number.startsWith("4") -> "visa"
    number.first() == '5' || number.first() == '2' -> "mastercard"
    else -> "elo"
}

/** Refuses a new card whose number, expiry or CVV is wrong. */
private fun checkCard(card: JsonObject) {
    val number = card.str("number").orEmpty()
    if (!luhn(number)) throw ApiError(400, "Número de cartão inválido")
    val month = card.str("expiration_month")?.toIntOrNull() ?: 0
    val year = 2000 + (card.str("expiration_year")?.takeLast(2)?.toIntOrNull() ?: 0)
    if (month !in 1..12 || YearMonth.of(year, month).isBefore(YearMonth.now())) throw ApiError(400, "Cartão vencido")
    if (card.str("cvv")?.length != if (brandOf(number) == "amex") 4 else 3) throw ApiError(400, "CVV inválido")
    if (card.str("holder_name").isNullOrBlank()) throw ApiError(400, "Informe o nome do titular")
}

fun pixCode(orderId: Int, amount: Double) =
    "00020126360014BR.GOV.BCB.PIX0114jalneno-pedido${orderId}5204000053039865406${"%.2f".format(java.util.Locale.US, amount)}5802BR6304${"%04X".format(orderId * 7919 % 65536)}"

fun billetCode(orderId: Int, part: Int, amount: Double) =
    "34191.79001 01043.5${"%05d".format(orderId)} 8${part}123.456789 1 ${"%014d".format((amount * 100).roundToLong())}"

private fun transaction(amount: Double, vararg fields: Pair<String, String?>) = JsonObject().apply {
    addProperty("amount", amount)
    fields.forEach { (k, v) -> addProperty(k, v) }
}

private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

fun StubServer.registerPayments() {

    route("POST", "/api/payments") { call ->
        val user = call.requireUser()
        val userId = user.int("id")!!
        val body = call.json()
        val eventId = body.int("event_id") ?: throw ApiError(400, "Evento não informado")
        val reservation = reservationOf(userId, eventId) ?: throw ApiError(400, "Sua reserva expirou. Escolha os ingressos novamente.")
        val amount = reservation.dbl("amount") ?: 0.0
        val checkout = checkoutOf(userId, eventId)
        val option = checkout.getAsJsonObject("event_option")
        fun installment(list: String, parts: Int) = checkout.getAsJsonArray(list).map { it.asJsonObject }
            .firstOrNull { it.int("installment") == parts }?.dbl("amount") ?: throw ApiError(400, "Parcelamento não disponível")
        val type = body.str("payment_type")
        fun allowed(flag: String) { if (!option.bool(flag)) throw ApiError(400, "Forma de pagamento não disponível para este evento") }
        fun block(name: String) = body.get(name)?.takeUnless { it.isJsonNull }?.asJsonObject
        val answers = (body.get("questions_answers") as? JsonArray)?.map { it.asJsonObject }.orEmpty()
        val units = reservation.getAsJsonArray("items").sumOf { it.asJsonObject.int("quantity")!! }
        if (checkout.getAsJsonArray("questions").map { it.asJsonObject }.filter { it.bool("required") }.any { q -> (0 until units).any { p ->
                answers.none { it.int("question_id") == q.int("id") && it.int("ticket_position") == p && !it.str("answer").isNullOrBlank() }
            } }) throw ApiError(400, "Responda as perguntas obrigatórias")
        if (type != "online_free" && amount <= 0) throw ApiError(400, "Este pedido é gratuito")
        val orderId = nextId("orders")
        var total = amount
        var status = 1
        val transactions = JsonArray()
        val installments = JsonArray()
        var review: JsonObject? = null
        when (type) {
            "online_free" -> if (amount > 0) throw ApiError(400, "Este pedido não é gratuito")
            "online_credit" -> {
                allowed("payment_credit")
                val newCard = block("credit_card")
                val saved = block("instant_buy")
                val card = newCard?.also(::checkCard) ?: saved?.let { s ->
                    val c = list("user_cards").map { it.asJsonObject }.firstOrNull { it.int("id") == s.int("card_id") && it.int("user_id") == userId }
                        ?: throw ApiError(404, "Cartão não encontrado")
                    if (s.str("cvv")?.length != if (c.str("flag") == "amex") 4 else 3) throw ApiError(400, "CVV inválido")
                    c
                } ?: throw ApiError(400, "Informe o cartão")
                val parts = (newCard ?: saved)!!.int("installment") ?: 1
                total = installment("installments", parts)
                val holderDocument = card.str("holder_document") ?: card.str("holder_cpf")
                transactions.add(transaction(total))
                if (option.bool("payment_credit_3ds")) {
                    val reference = block("antifraud")?.str("tds_reference_id")
                    list("tds_sessions").map { it.asJsonObject }.firstOrNull { it.str("reference_id") == reference && it.int("user_id") == userId }
                        ?: throw ApiError(400, "Autenticação 3-D Secure não iniciada")
                    status = 3
                    val challenge = JsonObject().apply { addProperty("raw", "pares-" + UUID.randomUUID()); addProperty("transaction_id", "tds-$orderId") }
                    transactions[0].asJsonObject.add("challenge", challenge)
                    review = JsonObject().apply { addProperty("kind", "3ds"); addProperty("raw", challenge.str("raw")) }
                } else if (total > 1000) {
                    status = 3
                    transactions[0].asJsonObject.addProperty("auto_review_url", apiUrl + "orders/$orderId/review")
                    review = JsonObject().apply { addProperty("kind", "manual") }
                } else if (holderDocument != null && holderDocument != user.str("cpf")) {
                    status = 3
                    review = JsonObject().apply { addProperty("kind", "third_party"); addProperty("checks", 0) }
                }
                if (newCard?.bool("save_card") == true) list("user_cards").add(JsonObject().apply {
                    val number = newCard.str("number")!!
                    addProperty("id", nextId("user_cards"))
                    addProperty("user_id", userId)
                    addProperty("flag", newCard.str("brand") ?: brandOf(number))
                    addProperty("last_digits", number.takeLast(4))
                    addProperty("holder_name", newCard.str("holder_name"))
                })
            }
            "online_billet", "online_pix" -> {
                val billet = type == "online_billet"
                allowed(if (billet) "payment_billet" else "payment_pix")
                val parts = block(if (billet) "billet" else "pix")?.int("installment") ?: 1
                total = installment(if (billet) "installments_billet" else "installments_pix", parts)
                status = 2
                for (k in 1..parts) {
                    val value = cents(total / parts)
                    val due = LocalDate.now().plusDays(3).plusMonths(k - 1L).toString() + " 23:59:59"
                    val code = if (billet) billetCode(orderId, k, value) else if (k == 1) pixCode(orderId, value) else null
                    transactions.add(if (billet) transaction(value, "billet_bar_code" to code, "billet_expiration_date" to due)
                    else transaction(value, "authentication_url" to code))
                    installments.add(Gson().toJsonTree(mapOf("id" to k, "number" to k, "amount" to value, "expiration_date" to due,
                        (if (billet) "barcode" else "pix_code") to code)))
                }
            }
            "online_ame" -> {
                allowed("payment_ame")
                status = 2
                transactions.add(transaction(amount, "deep_link" to "ame://pay?order=$orderId&amount=${"%.2f".format(java.util.Locale.US, amount)}"))
            }
            "online_tap_credit", "online_tap_debit" -> {
                allowed("payment_tap")
                val tap = block("tap") ?: throw ApiError(400, "Cartão não lido")
                val data = call.gsonTree(tap.str("payment_data"))
                val parts = if (type == "online_tap_debit") 1 else tap.int("installment") ?: 1
                total = installment("installments", parts)
                val read = data.dbl("amount") ?: 0.0
                if (Math.round(read * 100) != Math.round(total * 100) ||
                    tap.str("verification_key") != sha256("${data.str("rrn")}:${Math.round(read * 100)}")) throw ApiError(400, "Leitura do cartão inválida")
                transactions.add(transaction(total))
            }
            "online_wallet_credit" -> {
                walletMove(userId, -amount, "Pagamento do pedido $orderId")
            }
            "online_wallet_pix" -> {
                val balance = walletBalance(userId)
                if (balance <= 0 || balance >= amount) throw ApiError(400, "Saldo não permite pagamento com carteira + Pix")
                walletMove(userId, -balance, "Pagamento parcial do pedido $orderId")
                status = 2
                transactions.add(transaction(cents(amount - balance), "authentication_url" to pixCode(orderId, cents(amount - balance))))
            }
            else -> throw ApiError(400, "Forma de pagamento inválida")
        }
        val lines = reservation.getAsJsonArray("items").map { it.asJsonObject }.map {
            OrderLine(it.int("ticket_type_id")!!, it.str("name").orEmpty(), it.dbl("unit_price") ?: 0.0, it.dbl("tax") ?: 0.0, it.int("quantity")!!,
                it.getAsJsonArray("seats")?.map { s -> s.takeUnless { s.isJsonNull }?.asString } ?: List(it.int("quantity")!!) { null },
                it.str("lot"), it.str("description"))
        }
        val order = createTicketOrder(userId, eventId, lines, type!!, status, total, installments)
        order.add("questions_answers", gson.toJsonTree(answers))
        order.addProperty("user_address_id", body.int("user_address_id"))
        // Under analysis the reservation stays until the verdict: refused, it can still be paid another way.
        if (status != 3) releaseReservation(userId, eventId)
        review?.let { list("payment_reviews").add(it.apply { addProperty("order_id", order.int("id")); addProperty("total", total) }) }
        ok("result" to mapOf("message" to null, "payment_type" to type, "status_id" to status, "order_id" to order.int("id"),
            "installment" to transactions.size().coerceAtLeast(1), "created_at" to order.str("created_at"), "transactions" to transactions))
    }

    route("POST", "/api/payments/3ds/token") { call ->
        val userId = call.requireUser().int("id")!!
        val body = call.json()
        val known = body.int("card_id")?.let { id -> list("user_cards").any { it.asJsonObject.int("id") == id && it.asJsonObject.int("user_id") == userId } }
            ?: luhn(body.str("card_number").orEmpty())
        if (!known) throw ApiError(400, "Cartão inválido para autenticação")
        val session = JsonObject().apply {
            addProperty("user_id", userId)
            addProperty("access_token", "jwt." + UUID.randomUUID())
            addProperty("reference_id", "ref-" + UUID.randomUUID())
        }
        list("tds_sessions").add(session)
        ok("result" to session)
    }

    route("POST", "/api/payments/3ds/validate") { call ->
        val userId = call.requireUser().int("id")!!
        val body = call.json()
        val order = findOr404("orders", body.int("order_id") ?: 0, "Pedido")
        if (order.int("user_id") != userId) throw ApiError(404, "Pedido não encontrado")
        val review = list("payment_reviews").map { it.asJsonObject }.firstOrNull { it.int("order_id") == order.int("id") && it.str("kind") == "3ds" }
            ?: throw ApiError(400, "Pedido sem autenticação pendente")
        if (body.str("processor_transaction_id") != review.str("raw")) {
            order.addProperty("status_id", 4)
            throw ApiError(400, "Autenticação do cartão recusada")
        }
        review.addProperty("kind", "approved")
        ok()
    }

    route("GET", "/api/payments/orders/{orderId}/verify") { call ->
        val userId = call.requireUser().int("id")!!
        val order = findOr404("orders", call.pathInt("orderId"), "Pedido")
        if (order.int("user_id") != userId) throw ApiError(404, "Pedido não encontrado")
        val review = list("payment_reviews").map { it.asJsonObject }.firstOrNull { it.int("order_id") == order.int("id") }
        if (order.int("status_id") == 3 && review != null) {
            val decided = when (review.str("kind")) {
                "approved" -> 1
                "third_party" -> {
                    review.addProperty("checks", review.int("checks")!! + 1)
                    if (review.int("checks")!! < 2) null else if (review.dbl("total")!! <= 500) 1 else 4
                }
                else -> null
            }
            decided?.let {
                order.addProperty("status_id", it)
                if (it == 1) { issueTickets(order); releaseReservation(userId, order.int("event_id")!!) }
            }
        }
        ok("result" to mapOf("order_id" to order.int("id"), "status_id" to order.int("status_id")))
    }

    route("GET", "/api/payments/wallet") { call ->
        ok("result" to mapOf("balance" to cents(walletBalance(call.requireUser().int("id")!!))))
    }

    route("GET", "/api/users/me/cards") { call ->
        val userId = call.requireUser().int("id")!!
        ok("result" to list("user_cards").map { it.asJsonObject }.filter { it.int("user_id") == userId })
    }

    route("DELETE", "/api/users/me/cards/{cardId}") { call ->
        val userId = call.requireUser().int("id")!!
        val card = find("user_cards", call.pathInt("cardId"))?.takeIf { it.int("user_id") == userId } ?: throw ApiError(404, "Cartão não encontrado")
        list("user_cards").remove(card)
        ok()
    }

    registerStorePayments()
}

private fun Call.gsonTree(json: String?): JsonObject =
    json?.let { com.google.gson.JsonParser.parseString(it).asJsonObject } ?: throw ApiError(400, "Cartão não lido")

/** The store checkout: StoreService sends no session, so the buyer comes in the body (the app's StoreCheckout and user_id). */
private fun StubServer.registerStorePayments() {
    fun buyer(body: JsonObject) = body.int("ticketeiraId") ?: body.int("user_id") ?: throw ApiError(400, "Faça login para continuar")
    fun storeId(body: JsonObject) = body.int("storeId") ?: throw ApiError(400, "Loja não informada")
    fun storeOrder(call: Call) = findOr404("store_orders", call.pathInt("orderId"), "Pedido")

    route("POST", "/store/checkout/order-value") { call ->
        val body = call.json()
        val cart = cartOf(buyer(body), storeId(body))
        ok("result" to mapOf("amount_total" to "%.2f".format(java.util.Locale.US, cart.dbl("total") ?: 0.0)))
    }

    route("GET", "/store/stores/{storeId}/payment-options") { call ->
        val store = list("stores").map { it.asJsonObject }.firstOrNull { it.int("store_id") == call.pathInt("storeId") } ?: throw ApiError(404, "Loja não encontrada")
        val codes = store.getAsJsonArray("payment_options")?.map { it.asString } ?: listOf("ingresse_credit_card", "ingresse_bank_slip", "ingresse_pix")
        ok("payment_options" to codes.map { mapOf("code" to it, "title" to null) })
    }

    route("POST", "/store/checkout/orders") { call ->
        val body = call.json()
        val userId = buyer(body)
        val storeId = storeId(body)
        val cart = cartOf(userId, storeId)
        if (cart.getAsJsonArray("items").size() == 0) throw ApiError(400, "Seu carrinho está vazio")
        val order = createStoreOrder(userId, cart, body.str("paymentCode") ?: "ingresse_credit_card", 2, body.int("addressId"))
        clearCart(userId, storeId)
        ok("result" to mapOf("order_id" to order.int("id").toString()))
    }

    route("GET", "/store/checkout/orders/{orderId}/installments") { call ->
        ok("installments" to installmentsOf(storeOrder(call).dbl("total") ?: 0.0, 6, 1.99, 4))
    }

    route("POST", "/store/payment/credit") { call ->
        val body = call.json()
        val order = find("store_orders", body.int("order_id") ?: 0) ?: throw ApiError(404, "Pedido não encontrado")
        checkCard(body)
        val parts = body.int("installment") ?: 1
        installmentsOf(order.dbl("total") ?: 0.0, 6, 1.99, 4).map { it.asJsonObject }.firstOrNull { it.int("installment") == parts }
            ?: throw ApiError(400, "Parcelamento não disponível")
        order.addProperty("status_id", 1)
        order.addProperty("payment_type", "ingresse_credit_card")
        val number = body.str("number")!!
        ok("result" to mapOf("credit_card" to "•••• ${number.takeLast(4)}", "brand" to (body.str("brand") ?: brandOf(number)), "installment" to parts))
    }

    route("POST", "/store/payment/billet/{orderId}") { call ->
        val order = storeOrder(call)
        order.addProperty("payment_type", "ingresse_bank_slip")
        val total = order.dbl("total") ?: 0.0
        ok("billet" to mapOf("expiration" to LocalDate.now().plusDays(3).toString() + " 23:59:59",
            "barcode" to billetCode(order.int("id")!!, 1, total), "url" to storeApiUrl + "billets/${order.int("id")}"))
    }

    route("GET", "/store/billets/{orderId}") { call ->
        val order = storeOrder(call).takeIf { it.str("payment_type") == "ingresse_bank_slip" } ?: throw ApiError(404, "Boleto não encontrado")
        val total = order.dbl("total") ?: 0.0
        "<html><body><h1>Boleto do pedido #${order.int("id")}</h1><p>${brl(total)}</p><p>${billetCode(order.int("id")!!, 1, total)}</p></body></html>"
    }

    route("POST", "/store/payment/pix/{orderId}") { call ->
        val order = storeOrder(call)
        order.addProperty("payment_type", "ingresse_pix")
        val total = order.dbl("total") ?: 0.0
        ok("pix_data" to mapOf("amount" to total, "url" to pixCode(order.int("id")!!, total), "image" to null))
    }
}
