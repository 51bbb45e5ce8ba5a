package com.jalneno.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.max
import kotlin.math.round

/** Store fee: 10% of the products, never less than the minimum per transaction. */
const val STORE_TAX_RATE = 0.10
const val STORE_MINIMUM_TAX = 5.0

/** The stores API (StoreService, /store/...): stores, categories, products and the cart. */
fun StubServer.registerStores() {
    route("GET", "/store/stores") { _ -> ok("stores" to list("stores")) }

    route("GET", "/store/stores/{storeId}") { call ->
        val store = storeOr404(call.pathInt("storeId"))
        val categoryId = call.query["category_id"]?.toIntOrNull()
        val products = productsOf(store.int("store_id")!!).filter { categoryId == null || it.int("category_id") == categoryId }
        ok("store" to store.deepCopy().apply { add("products", gson.toJsonTree(products)) })
    }

    route("GET", "/store/stores/{storeId}/categories") { call ->
        val storeId = storeOr404(call.pathInt("storeId")).int("store_id")
        ok("categories" to list("store_categories").map { it.asJsonObject }.filter { it.int("store_id") == storeId })
    }

    route("GET", "/store/stores/{storeId}/products/{productId}") { call ->
        ok("product" to productOr404(call.pathInt("storeId"), call.pathInt("productId")))
    }

    route("GET", "/store/cart") { call ->
        val cart = cartOf(customer(call.query["customer_id"]), call.query["store_id"]?.toIntOrNull() ?: 0)
        ok("cart" to cartView(cart))
    }

    route("POST", "/store/cart/add") { call ->
        val body = call.json()
        val storeId = body.int("store_id")!!
        val product = productOr404(storeId, body.int("product_id")!!)
        val quantity = body.int("quantity") ?: 1
        val valueIds = body.getAsJsonArray("value_ids")?.map { it.asInt }.orEmpty()
        val chosen = JsonArray()
        for (option in product.getAsJsonArray("options").orEmpty()) {
            val value = option.asJsonObject.getAsJsonArray("values").map { it.asJsonObject }
                .firstOrNull { it.int("value_id") in valueIds }
                ?: return@route refused("Escolha uma opção: ${option.asJsonObject.str("name")}")
            chosen.add(JsonObject().apply {
                addProperty("name", option.asJsonObject.str("name"))
                addProperty("value", value.str("name"))
                addProperty("value_id", value.int("value_id"))
            })
        }
        val cart = cartOf(customer(body.str("customer_id")), storeId)
        val items = cart.getAsJsonArray("items")
        stockProblem(product, cart, quantity)?.let { return@route refused(it) }
        val same = items.map { it.asJsonObject }
            .firstOrNull { it.int("product_id") == product.int("product_id") && it.get("options") == chosen }
        if (same != null) same.addProperty("quantity", same.int("quantity")!! + quantity)
        else items.add(JsonObject().apply {
            addProperty("cart_id", list("carts").flatMap { c -> c.asJsonObject.getAsJsonArray("items").map { it.asJsonObject.int("cart_id") ?: 0 } }.maxOrNull()?.plus(1) ?: 1)
            addProperty("product_id", product.int("product_id"))
            addProperty("name", product.str("name"))
            addProperty("price", product.dbl("price"))
            addProperty("image", product.str("image"))
            addProperty("quantity", quantity)
            add("options", chosen)
        })
        recomputeCart(cart)
        ok()
    }

    route("POST", "/store/cart/edit") { call ->
        val body = call.json()
        val cart = cartOf(customer(body.str("customer_id")), body.int("store_id")!!)
        val items = cart.getAsJsonArray("items")
        val item = items.map { it.asJsonObject }.firstOrNull { it.int("cart_id") == body.int("cart_id") }
            ?: return@route refused("Item não está no carrinho")
        val quantity = body.int("quantity") ?: return@route refused("Quantidade inválida")
        if (quantity <= 0) items.remove(item)
        else {
            val product = productOr404(cart.int("store_id")!!, item.int("product_id")!!)
            stockProblem(product, cart, quantity - item.int("quantity")!!)?.let { return@route refused(it) }
            item.addProperty("quantity", quantity)
        }
        recomputeCart(cart)
        ok()
    }

    route("POST", "/store/cart/coupon") { call ->
        val body = call.json()
        val cart = cartOf(customer(body.str("customer_id")), body.int("store_id")!!)
        val code = body.str("coupon").orEmpty().trim().uppercase()
        list("store_coupons").map { it.asJsonObject }
            .firstOrNull { it.str("code") == code && it.int("store_id") == cart.int("store_id") }
            ?: return@route refused("Cupom inválido")
        cart.addProperty("coupon", code)
        recomputeCart(cart)
        ok()
    }
}

private fun JsonArray?.orEmpty(): JsonArray = this ?: JsonArray()

private fun StubServer.refused(message: String) = gson.toJsonTree(mapOf("success" to false, "message" to message))

private fun StubServer.storeOr404(storeId: Int): JsonObject =
    list("stores").map { it.asJsonObject }.firstOrNull { it.int("store_id") == storeId } ?: throw ApiError(404, "Loja não encontrada")

private fun StubServer.productsOf(storeId: Int): List<JsonObject> =
    list("products").map { it.asJsonObject }.filter { it.int("store_id") == storeId }

private fun StubServer.productOr404(storeId: Int, productId: Int): JsonObject =
    productsOf(storeId).firstOrNull { it.int("product_id") == productId } ?: throw ApiError(404, "Produto não encontrado")

/** The store API has no user token: the app names the customer, who must exist. */
private fun StubServer.customer(id: String?): Int =
    id?.toIntOrNull()?.takeIf { find("users", it) != null } ?: throw ApiError(404, "Cliente não encontrado")

/** Null when [added] more units of [product] fit its stock, counting those already in [cart]. */
private fun stockProblem(product: JsonObject, cart: JsonObject, added: Int): String? {
    val inCart = cart.getAsJsonArray("items").map { it.asJsonObject }
        .filter { it.int("product_id") == product.int("product_id") }.sumOf { it.int("quantity")!! }
    val stock = product.int("stock") ?: Int.MAX_VALUE
    return if (inCart + added > stock) "Estoque insuficiente: restam $stock unidades de ${product.str("name")}" else null
}

private fun money(value: Double) = round(value * 100) / 100

/** Totals follow the items: products, coupon discount on them, the store fee, and what is to pay. */
fun StubServer.recomputeCart(cart: JsonObject) {
    val items = cart.getAsJsonArray("items").map { it.asJsonObject }
    val subtotal = money(items.sumOf { it.dbl("price")!! * it.int("quantity")!! })
    val percent = cart.str("coupon")?.let { code ->
        list("store_coupons").map { it.asJsonObject }.firstOrNull { it.str("code") == code }?.int("percent")
    } ?: 0
    val discount = money(subtotal * percent / 100)
    val tax = if (items.isEmpty()) 0.0 else max(money(subtotal * STORE_TAX_RATE), STORE_MINIMUM_TAX)
    cart.addProperty("subtotal", subtotal)
    cart.addProperty("discount", discount)
    cart.addProperty("tax", tax)
    cart.addProperty("total", money(subtotal - discount + tax + (cart.dbl("shipping") ?: 0.0)))
    if (items.isEmpty()) cart.add("coupon", null)
}

/** The cart as StoreCartResponse.Cart reads it. */
private fun cartView(cart: JsonObject) = JsonObject().apply {
    val items = cart.getAsJsonArray("items").map { it.asJsonObject }
    add("products", JsonArray().apply {
        items.forEach { item ->
            add(item.deepCopy().apply { add("option", remove("options")) })
        }
    })
    addProperty("total_items", items.sumOf { it.int("quantity")!! })
    addProperty("total_tax", cart.dbl("tax") ?: 0.0)
    addProperty("total_products", cart.dbl("subtotal"))
    addProperty("total_amount", cart.dbl("total"))
    addProperty("total_discount", cart.dbl("discount"))
}
