package com.jalneno.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import javax.imageio.ImageIO

/* State shared between the replacement server's API files. */

fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

/** One line of a ticket order: a ticket type, its price with tax, one seat per unit where seated, its lot and description. */
data class OrderLine(
    val ticketTypeId: Int,
    val name: String,
    val unitPrice: Double,
    val tax: Double,
    val quantity: Int,
    val seats: List<String?> = List(quantity) { null },
    val lot: String? = null,
    val description: String? = null
)

/**
 * Records a ticket order ("orders") and, once it is paid (statusId 1), one issued
 * ticket per unit ("issued_tickets"). Status ids: 1 paid, 2 waiting for payment, 3 under analysis,
 * 4 rejected. Called by the payment calls. [paymentType] names the method ("billet" or "pix" for
 * the ones paid by instalments); [installments] holds {"id", "number", "amount", "expiration_date"
 * ("yyyy-MM-dd HH:mm:ss"), "barcode" (boleto) or "pix_code" (Pix), null until generated}. The
 * order keeps a copy of the event ("event") as it was when bought.
 */
fun StubServer.createTicketOrder(
    userId: Int,
    eventId: Int,
    lines: List<OrderLine>,
    paymentType: String,
    statusId: Int,
    amount: Double,
    installments: JsonArray = JsonArray()
): JsonObject {
    val order = JsonObject().apply {
        addProperty("id", nextId("orders"))
        addProperty("user_id", userId)
        addProperty("event_id", eventId)
        addProperty("payment_type", paymentType)
        addProperty("status_id", statusId)
        addProperty("amount", amount)
        addProperty("created_at", now())
        add("lines", gson.toJsonTree(lines))
        add("installments", installments)
        add("event", find("events", eventId)?.let { event ->
            JsonObject().apply { listOf("name", "date_event_start", "place", "city", "cover").forEach { add(it, event.get(it)) } }
        })
    }
    list("orders").add(order)
    if (statusId == 1) issueTickets(order)
    return order
}

/** Issues the tickets of a paid order (also when a pending order is approved). */
fun StubServer.issueTickets(order: JsonObject) {
    val lines = order.getAsJsonArray("lines")
    for (line in lines.map { it.asJsonObject }) {
        val seats = line.getAsJsonArray("seats")
        for (unit in 0 until line.int("quantity")!!) {
            list("issued_tickets").add(JsonObject().apply {
                addProperty("id", nextId("issued_tickets"))
                addProperty("order_id", order.int("id"))
                addProperty("event_id", order.int("event_id"))
                addProperty("ticket_type_id", line.int("ticketTypeId"))
                addProperty("name", line.str("name"))
                addProperty("seat", seats?.get(unit)?.takeUnless { it.isJsonNull }?.asString)
                addProperty("code", "TK-${order.int("id")}-${line.int("ticketTypeId")}-${unit + 1}")
                addProperty("owner_user_id", order.int("user_id"))
                add("transferred_from_user_id", null)
                add("transfer_created_at", null)
                add("returned_by_user_id", null)
            })
        }
    }
}

/**
 * Records a store order ("store_orders") from a cart as cartOf gives it. Status ids as
 * for ticket orders. Without an address (or with the cart's "shipping_code" "pickup.pickup") the
 * order is picked up at the store. Each order gets its QR code ("qr_code", a base64 PNG).
 */
fun StubServer.createStoreOrder(userId: Int, cart: JsonObject, paymentType: String, statusId: Int, addressId: Int?): JsonObject {
    val order = cart.deepCopy().apply {
        addProperty("id", nextId("store_orders"))
        addProperty("user_id", userId)
        addProperty("payment_type", paymentType)
        addProperty("status_id", statusId)
        addProperty("address_id", addressId)
        addProperty("created_at", now())
        addProperty("qr_code", qrPng("loja-${cart.int("store_id")}-pedido-${int("id")}"))
        val store = list("stores").map { it.asJsonObject }.firstOrNull { it.int("store_id") == cart.int("store_id") }
        addProperty("shipping_code", cart.str("shipping_code") ?: if (addressId == null) "pickup.pickup" else "correios.04510")
        addProperty("shipping_address", addressId?.let { id -> find("addresses", id)?.entrySet()
            ?.filter { it.key !in setOf("id", "user_id") && it.value.isJsonPrimitive }?.joinToString(", ") { it.value.asString } })
        add("config_pickup_address", store?.get("pickup_address"))
        add("config_pickup_office_hours", store?.get("office_hours"))
    }
    list("store_orders").add(order)
    return order
}

/** The QR code of [text] as a base64 PNG, as the app's renderBase64 reads it. */
fun qrPng(text: String): String {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_BYTE_BINARY)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0xFF000000.toInt() else -1)
    return Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
}

/**
 * The user's cart in a store: {"store_id", "items": [{"cart_id", "product_id", "name",
 * "price", "image", "quantity", "options"}], "subtotal", "discount", "shipping", "tax", "total" (to
 * pay: subtotal - discount + tax + shipping), "coupon"}, made empty on first use.
 */
fun StubServer.cartOf(userId: Int, storeId: Int): JsonObject {
    val carts = list("carts")
    return carts.map { it.asJsonObject }.firstOrNull { it.int("user_id") == userId && it.int("store_id") == storeId }
        ?: JsonObject().apply {
            addProperty("user_id", userId)
            addProperty("store_id", storeId)
            add("items", JsonArray())
            addProperty("subtotal", 0.0)
            addProperty("discount", 0.0)
            addProperty("shipping", 0.0)
            addProperty("tax", 0.0)
            addProperty("total", 0.0)
            add("coupon", null)
            carts.add(this)
        }
}

/** Empties a cart once its order is made. */
fun StubServer.clearCart(userId: Int, storeId: Int) {
    cartOf(userId, storeId).apply {
        add("items", JsonArray())
        listOf("subtotal", "discount", "shipping", "tax", "total").forEach { addProperty(it, 0.0) }
        add("coupon", null)
    }
}

/**
 * The user's current reservation for an event, or null: {"event_id", "items":
 * [{"ticket_type_id", "name", "lot", "description", "unit_price", "tax", "quantity", "seats"}],
 * "seats_hold_token", "coupon", "discount", "amount_tickets", "amount_tax", "amount"}.
 */
fun StubServer.reservationOf(userId: Int, eventId: Int): JsonObject? =
    list("reservations").map { it.asJsonObject }.firstOrNull { it.int("user_id") == userId && it.int("event_id") == eventId }

/** Drops a reservation once its order is made, or approved if under analysis (the held tickets are sold). */
fun StubServer.releaseReservation(userId: Int, eventId: Int) {
    val reservations = list("reservations")
    reservations.map { it.asJsonObject }.filter { it.int("user_id") == userId && it.int("event_id") == eventId }
        .forEach { reservation ->
            for (item in reservation.getAsJsonArray("items").map { it.asJsonObject }) {
                find("ticket_types", item.int("ticket_type_id")!!)?.apply { addProperty("quantity", int("quantity")!! - item.int("quantity")!!) }
            }
            reservations.remove(reservation)
        }
}

/** The user's wallet balance. */
fun StubServer.walletBalance(userId: Int): Double =
    list("wallet_moves").map { it.asJsonObject }.filter { it.int("user_id") == userId }.sumOf { it.dbl("amount")!! }

/**
 * Moves money in (positive, a deposit) or out (negative, a payment) of a wallet;
 * "wallet_moves" holds {"id", "user_id", "amount", "description", "created_at"}. A payment larger
 * than the balance is refused.
 */
fun StubServer.walletMove(userId: Int, amount: Double, description: String): JsonObject {
    if (amount < 0 && walletBalance(userId) + amount < -0.001) throw ApiError(400, "Saldo insuficiente na carteira")
    return JsonObject().apply {
        addProperty("id", nextId("wallet_moves"))
        addProperty("user_id", userId)
        addProperty("amount", amount)
        addProperty("description", description)
        addProperty("created_at", now())
        list("wallet_moves").add(this)
    }
}
