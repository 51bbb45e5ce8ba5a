package com.jalneno.stubserver

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import kotlin.random.Random

/**
 * Profile, account and wallet: phone verification, profile edits, colleges, account deletion and
 * recovery, liked events and followed agencies, the wallet's balance and history, and the web pages
 * the profile opens.
 */
fun StubServer.registerProfile() {
    route("POST", "/api/user/phone/send-code") { call ->
        val user = call.requireUser()
        val phone = call.json().str("phone")?.filter { it.isDigit() }
        if (phone == null || phone.length !in 10..11) throw ApiError(400, "Telefone inválido")
        val codes = list("phone_codes")
        codes.removeAll { it.asJsonObject.int("user_id") == user.int("id") }
        codes.add(JsonObject().apply {
            addProperty("user_id", user.int("id"))
            addProperty("phone", phone)
            addProperty("code", "%06d".format(Random.nextInt(1_000_000)))
        })
        ok()
    }

    route("POST", "/api/user/phone/verify") { call ->
        val user = call.requireUser()
        val body = call.json()
        val sent = list("phone_codes").map { it.asJsonObject }.firstOrNull {
            it.int("user_id") == user.int("id") && it.str("phone") == body.str("phone") && it.str("code") == body.str("code")
        } ?: throw ApiError(400, "Código inválido")
        list("phone_codes").remove(sent)
        user.addProperty("phone", sent.str("phone"))
        user.addProperty("phone_verified", true)
        ok("user" to publicUser(user))
    }

    route("PUT", "/api/users/me") { call ->
        val user = call.requireUser()
        val body = call.json()
        val bornDate = body.str("born_date")
        if (bornDate == null || runCatching { LocalDate.parse(bornDate, DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT)) }.isFailure)
            throw ApiError(400, "Data de nascimento inválida")
        body.str("cpf")?.let { cpf ->
            if (user.str("cpf") != null) throw ApiError(400, "O CPF não pode ser alterado")
            if (cpf.length != 11 || !cpf.all { it.isDigit() }) throw ApiError(400, "CPF inválido")
            user.addProperty("cpf", cpf)
        }
        val gender = body.int("gender_id")
        if (gender != null && gender !in listOf(1, 2, 4, 5)) throw ApiError(400, "Gênero inválido")
        val college = body.int("college_id")
        if (college != null) findOr404("colleges", college, "Faculdade")
        user.addProperty("born_date", bornDate)
        user.addProperty("gender_id", gender)
        user.addProperty("college_id", college)
        ok("user" to publicUser(user))
    }

    route("GET", "/api/colleges") { _ -> ok("result" to list("colleges")) }

    route("POST", "/api/users/me/delete") { call ->
        val user = call.requireUser()
        val deletedAt = LocalDateTime.now().plusDays(30).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        user.addProperty("deleted_at", deletedAt)
        ok("result" to mapOf("deleted_at" to deletedAt))
    }

    route("POST", "/api/users/me/recover") { call ->
        val user = call.requireUser()
        if (user.str("deleted_at") == null) throw ApiError(400, "Nenhuma exclusão agendada")
        user.add("deleted_at", null)
        ok("message" to "Sua conta foi recuperada e continua ativa.")
    }

    route("GET", "/api/users/me/liked-events") { call ->
        val ids = likedIds("event_likes", call.requireUser(), "event_id")
        ok("result" to list("events").map { it.asJsonObject }.filter { it.int("id") in ids })
    }

    route("GET", "/api/users/me/liked-agencies") { call ->
        val ids = likedIds("agency_follows", call.requireUser(), "agency_id")
        ok("result" to list("agencies").map { it.asJsonObject }.filter { it.int("id") in ids })
    }

    route("GET", "/api/wallet/balance") { call ->
        ok("result" to mapOf("balance" to walletBalance(call.requireUser().int("id")!!)))
    }

    route("GET", "/api/wallet/history") { call ->
        val id = call.requireUser().int("id")
        val moves = list("wallet_moves").map { it.asJsonObject }.filter { it.int("user_id") == id }
            .sortedWith(compareByDescending<JsonObject> { it.str("created_at") }.thenByDescending { it.int("id") })
        ok("result" to mapOf("transactions" to moves))
    }

    // A deposit by boleto or Pix waits ("wallet_deposits", status_id 2) until the bank pays its code.
    route("POST", "/api/wallet/deposit") { call ->
        val userId = call.requireUser().int("id")!!
        val body = call.json()
        val amount = body.dbl("amount") ?: 0.0
        if (amount < 50 || amount > 9990) throw ApiError(400, "O depósito deve ser de R$ 50,00 a R$ 9.990,00")
        find("addresses", body.int("address_id") ?: 0)?.takeIf { it.int("user_id") == userId } ?: throw ApiError(400, "Endereço não encontrado")
        val type = body.str("transaction_type")
        val id = nextId("wallet_deposits")
        val transaction = when (type) {
            "online_billet" -> mapOf("amount" to amount, "billet_bar_code" to billetCode(id, 1, amount),
                "billet_expiration_date" to LocalDate.now().plusDays(3).toString() + " 23:59:59")
            "online_pix" -> mapOf("amount" to amount, "authentication_url" to pixCode(id, amount))
            else -> throw ApiError(400, "Forma de pagamento inválida")
        }
        val deposit = JsonObject().apply {
            addProperty("id", id)
            addProperty("user_id", userId)
            addProperty("amount", amount)
            addProperty("payment_type", type)
            addProperty("code", transaction["billet_bar_code"] as String? ?: transaction["authentication_url"] as String)
            addProperty("status_id", 2)
            addProperty("created_at", now())
            list("wallet_deposits").add(this)
        }
        ok("result" to mapOf("message" to null, "payment_type" to type, "status_id" to 2, "order_id" to id, "installment" to 1,
            "created_at" to deposit.str("created_at"), "transactions" to listOf(transaction)))
    }

    // The bank's notice that a boleto or Pix code was paid: the pending deposit goes into the wallet, once.
    route("POST", "/api/wallet/deposit/paid") { call ->
        val deposit = list("wallet_deposits").map { it.asJsonObject }.firstOrNull { it.str("code") == call.json().str("code") }
            ?: throw ApiError(404, "Depósito não encontrado")
        if (deposit.int("status_id") == 1) throw ApiError(400, "Depósito já pago")
        deposit.addProperty("status_id", 1)
        walletMove(deposit.int("user_id")!!, deposit.dbl("amount")!!,
            if (deposit.str("payment_type") == "online_billet") "Depósito por boleto" else "Depósito por Pix")
        ok()
    }

    for ((page, title) in listOf("faq" to "Perguntas frequentes", "terms" to "Termos e política de privacidade", "contact" to "Contato")) {
        route("GET", "/pages/$page") { _ -> "<html><body><h1>$title</h1></body></html>" }
    }
}

private fun StubServer.likedIds(collection: String, user: JsonObject, field: String): Set<Int?> =
    list(collection).map { it.asJsonObject }.filter { it.int("user_id") == user.int("id") }.map { it.int(field) }.toSet()

/** The profile part of a user as the app reads it: likes, follows, college and scheduled deletion. */
fun StubServer.withProfile(user: JsonObject): JsonObject = user.apply {
    addProperty("total_events_likes", likedIds("event_likes", user, "event_id").size)
    addProperty("total_agencies_likes", likedIds("agency_follows", user, "agency_id").size)
    add("college", int("college_id")?.let { find("colleges", it) })
    add("user_delete", str("deleted_at")?.let { JsonObject().apply { addProperty("deleted_at", it) } })
}
