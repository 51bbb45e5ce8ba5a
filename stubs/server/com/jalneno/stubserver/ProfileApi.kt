package com.jalneno.stubserver

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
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
        if (bornDate == null || runCatching { LocalDate.parse(bornDate, DateTimeFormatter.ofPattern("dd/MM/uuuu")) }.isFailure)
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
