/*
 * Robolectric UI tests for the shopping flow: the stores list, a store's page and its deep link,
 * product options, category filtering, the cart's totals, quantity changes and coupons, and the
 * step into checkout. Each test launches the main activity, picks a bottom-navigation tab and
 * waits for the wanted fragment to become the top destination of that tab's NavHostFragment.
 * Assertions mostly compare the texts visible on screen or in the latest dialog. Some tests fill
 * the stub server's cart by HTTP before the UI opens, so the screens load that state. The activity
 * must be launched before any helper that reads fragments is called.
 */
package com.jalneno

import android.app.Dialog
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.jalneno.stubserver.cartOf
import com.jalneno.ui.activity.SignInActivity
import com.jalneno.ui.fragment.ProductDetailFragment
import com.jalneno.ui.fragment.StoreCartFragment
import com.jalneno.ui.fragment.StoreCategoriesFragment
import com.jalneno.ui.fragment.StoreCategoryFilteredFragment
import com.jalneno.ui.fragment.StoreDetailFragment
import com.jalneno.ui.fragment.StoresFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class StoresTest : AppTest() {

    /**
     * Set by launchMain in each test. Because it is lateinit, host, current and waitFor throw if
     * called before a launch.
     */
    private lateinit var activity: FragmentActivity

    /**
     * Each tab keeps its own NavHostFragment, tagged by tab index. These tests use 2 for the
     * stores tab and 0 for home.
     */
    private fun host(tab: Int) = activity.supportFragmentManager.findFragmentByTag("BottomNavManager#$tab") as NavHostFragment

    /**
     * The last fragment in the host's child manager is taken as the destination on screen.
     */
    private fun current(tab: Int = 2): Fragment = host(tab).childFragmentManager.fragments.last()

    private inline fun <reified T : Fragment> waitFor(tab: Int = 2): T {
        // Waits for the view as well as the type, because requireView throws until the fragment
        // has created its view.
        waitUntil(T::class.java.simpleName) { current(tab) is T && current(tab).view != null }
        return current(tab) as T
    }

    /**
     * Currency text may contain non-breaking spaces. Turning them into plain spaces lets literals
     * such as "R$ 59,90" match.
     */
    private fun texts(fragment: Fragment) = visibleTexts(fragment.requireView()).map { it.replace('\u00a0', ' ') }

    private fun rv(fragment: Fragment, id: Int) = fragment.requireView().findViewById<RecyclerView>(id)

    private fun openStoresTab(): StoresFragment {
        activity = launchMain().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.stores
        idle()
        val stores = waitFor<StoresFragment>()
        // The stub server's default list has two stores. The store-scrolling test adds ten more
        // for a total of twelve.
        waitUntil("stores") { rv(stores, R.id.store_list).adapter?.itemCount == 2 }
        return stores
    }

    /** Opens the first store (Loja do Festival) from the Stores tab and waits for its products. */
    private fun openStore(): StoreDetailFragment {
        val stores = openStoresTab()
        idle()
        // Child 0 is the first row laid out, the first store in the server's order.
        rv(stores, R.id.store_list).getChildAt(0).performClick()
        return waitForStorePage()
    }

    private fun waitForStorePage(tab: Int = 2): StoreDetailFragment {
        val page = waitFor<StoreDetailFragment>(tab)
        // The opened store has two products, a shirt and a cap, so the page counts as loaded at
        // two items.
        waitUntil("products") { rv(page, R.id.product_list_recycler).adapter?.itemCount == 2 }
        return page
    }

    private fun latestDialogTexts(): List<String> {
        idle()
        // Idles first so the dialog has been laid out. If no dialog was ever shown,
        // getLatestDialog is null and this throws.
        return visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    private fun addToCart(productId: Int, valueIds: String = "[]") {
        // valueIds is pasted into the JSON as it stands, so it must be a valid JSON array. The
        // default is an empty one.
        val body = """{"store_id": 1, "customer_id": 1, "product_id": $productId, "quantity": 1, "value_ids": $valueIds}"""
        // The cart is filled straight through the server API, skipping the UI. The response is
        // closed without checking its status.
        OkHttpClient().newCall(Request.Builder().url(server.storeApiUrl + "cart/add")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().close()
    }

    @Test
    fun storesTabListsStoresFromTheServer() {
        val stores = openStoresTab()
        idle()
        assertTrue(texts(stores).containsAll(listOf("Loja do Festival", "Camisetas Samba")))
    }

    @Test
    fun reselectingTheStoresTabScrollsBack() {
        // Ten extra stores make twelve rows, enough for the list to scroll away from the top.
        repeat(10) { i -> server.list("stores").add(JsonObject().apply { addProperty("store_id", 100 + i); addProperty("name", "Loja $i") }) }
        activity = launchMain().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        nav.selectedItemId = R.id.stores
        idle()
        val list = rv(waitFor<StoresFragment>(), R.id.store_list)
        waitUntil("stores") { list.adapter?.itemCount == 12 }
        list.scrollToPosition(11)
        idle()
        assertTrue(list.computeVerticalScrollOffset() > 0)
        // Fires the stores item again while it is already the selected tab, the path a reselect
        // takes. The list should then return to offset 0.
        nav.menu.performIdentifierAction(R.id.stores, 0)
        waitUntil("scrolled back") { list.computeVerticalScrollOffset() == 0 }
    }

    @Test
    fun storePageOpensFromStoresTabAndHomeDeepLinkAndAsksSignInForTheCart() {
        val page = openStore()
        idle()
        assertTrue(texts(page).containsAll(listOf("Camiseta Festival", "R$ 59,90", "Boné Festival", "R$ 39,90")))
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.images_group).visibility)

        // Signed out: the cart asks for sign-in
        page.requireView().findViewById<View>(R.id.cart_button).performClick()
        // Signed out, the cart button starts SignInActivity for a result instead of opening the
        // cart.
        assertEquals(SignInActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        // Home opens a store by its deep link, in the Home tab
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.home
        idle()
        // The deep link is navigated in the home tab's own host (tab 0), so the store page is
        // awaited in tab 0.
        host(0).navController.navigate(Uri.parse("android-app://stores/detail/1"))
        waitForStorePage(0)
    }

    @Test
    fun productOptionIsRequiredAndTheProductGoesToTheCart() {
        signInAs("ana@example.com")
        val page = openStore()
        // Once signed in, the badge reads "0" after the store page has loaded the empty cart.
        waitUntil("badge") { page.requireView().findViewById<android.widget.TextView>(R.id.cart_quantity).text == "0" }
        rv(page, R.id.product_list_recycler).getChildAt(0).performClick()
        val product = waitFor<ProductDetailFragment>()
        waitUntil("product") { texts(product).contains("Cor: escolha uma opção") }
        assertTrue(texts(product).containsAll(listOf("Camiseta Festival", "R$ 59,90")))

        product.requireView().findViewById<View>(R.id.floating_button).performClick()
        // Adding to the cart with no colour chosen opens a refusal dialog instead of adding.
        waitUntil("refusal") { ShadowDialog.getLatestDialog() != null }
        assertTrue(latestDialogTexts().contains("Escolha uma opção: Cor"))
        ShadowDialog.getLatestDialog().dismiss()

        // One picker per option; values without an image show their names
        val pickers = product.requireView().findViewById<android.view.ViewGroup>(R.id.option_list)
        // Each child of option_list is one option's picker, and its color_list holds that option's
        // values. Option 0 is colour and option 1 is size.
        fun values(option: Int) = pickers.getChildAt(option).findViewById<RecyclerView>(R.id.color_list)
        assertTrue(texts(product).containsAll(listOf("Preta", "Branca", "Tamanho: escolha uma opção", "P", "M", "G")))
        // Child 1 of each picker is the second value: "Branca" for colour and "M" for size.
        values(0).getChildAt(1).performClick()
        values(1).getChildAt(1).performClick()
        assertTrue(texts(product).containsAll(listOf("Cor: Branca", "Tamanho: M")))
        product.requireView().findViewById<View>(R.id.floating_button).performClick()
        waitUntil("badge") { product.requireView().findViewById<android.widget.TextView>(R.id.cart_quantity).text == "1" }
        assertEquals("Produto adicionado ao carrinho", ShadowToast.getTextOfLatestToast())

        // The cart shows the item with both options
        product.requireView().findViewById<View>(R.id.cart_button).performClick()
        val cart = waitFor<StoreCartFragment>()
        waitUntil("cart") { texts(cart).contains("2 opções") }
        // The options link opens a dialog that lists each chosen value.
        row(cart, 0).findViewById<View>(R.id.options).performClick()
        assertTrue(latestDialogTexts().containsAll(listOf("Cor: Branca", "Tamanho: M")))
    }

    @Test
    fun categoriesSheetFiltersTheStoreProducts() {
        val stores = openStoresTab()
        // The sheet opens before the server answers (held by this lock), and fills when it does
        val sheet = synchronized(server) {
            rv(stores, R.id.store_list).getChildAt(0).performClick()
            val page = waitFor<StoreDetailFragment>()
            page.requireView().findViewById<View>(R.id.categories_button).performClick()
            idle()
            // The sheet is looked up by its tag in the page's child manager. The idle call before
            // it lets that commit run.
            page.childFragmentManager.findFragmentByTag("StoreCategoriesFragment") as StoreCategoriesFragment
        }
        // Compares the exact list in order: the title, then three categories.
        waitUntil("categories") { visibleTexts(sheet.requireView()) == listOf("Categorias", "Roupas", "Acessórios", "Canecas") }
        // Row 1 is "Acessórios". The filtered page should show the cap but not the shirt.
        rv(sheet, R.id.categories_list).getChildAt(1).performClick()
        val filtered = waitFor<StoreCategoryFilteredFragment>()
        waitUntil("filtered") { texts(filtered).contains("Boné Festival") }
        assertFalse(texts(filtered).contains("Camiseta Festival"))
        assertEquals("Acessórios", filtered.requireView().findViewById<android.widget.TextView>(R.id.categories_button).text)

        // From the filtered page, an empty category shows the no-result text
        waitUntil("categories") { filtered.categoriesFragment.isLoaded() }
        filtered.requireView().findViewById<View>(R.id.categories_button).performClick()
        idle()
        val sheet2 = filtered.childFragmentManager.findFragmentByTag("StoreCategoriesFragment") as StoreCategoriesFragment
        // Row 2 is "Canecas", which is expected to hold no products.
        rv(sheet2, R.id.categories_list).getChildAt(2).performClick()
        waitUntil("empty category") {
            (current() as? StoreCategoryFilteredFragment)?.view?.let { texts(current()).contains("Nenhum produto nesta categoria.") } == true
        }
    }

    private fun openCart(): StoreCartFragment {
        signInAs("ana@example.com")
        // Product 1 gets two option values, shown as "2 opções". Product 2 gets none. Products
        // total R$ 59,90 + R$ 39,90 = R$ 99,80.
        addToCart(1, "[1, 4]")
        addToCart(2)
        val page = openStore()
        page.requireView().findViewById<View>(R.id.cart_button).performClick()
        val cart = waitFor<StoreCartFragment>()
        // Waits for both rows and the products total, since the rows can appear before the totals
        // arrive.
        waitUntil("cart") { rv(cart, R.id.products_recycler).adapter?.itemCount == 2 && texts(cart).contains("Produtos: R$ 99,80") }
        return cart
    }

    /** A finger's tap on [view], scrolled into sight first: unlike performClick, whatever covers the view takes it. */
    private fun tap(view: View) {
        // Scrolls the view into sight, then idles so its window position is current.
        view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height), true); idle()
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // DOWN then UP go to the root view at the view's centre, in window coordinates.
            // Whatever lies on top at that point receives the touch.
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        idle()
    }

    /** The row as laid out after the last change (the list re-binds on the next frame). */
    private fun row(cart: Fragment, index: Int) = idle().let { rv(cart, R.id.products_recycler).getChildAt(index) }

    @Test
    fun cartShowsItemsAndTotalsAndTheServerRecomputesOnQuantityChanges() {
        val cart = openCart()
        idle()
        // The R$ 9,98 fee is 10% of R$ 99,80, so the total is R$ 99,80 + R$ 9,98 = R$ 109,78.
        assertTrue(texts(cart).containsAll(listOf("Camiseta Festival", "2 opções", "Boné Festival", "Taxas: R$ 9,98", "Total: R$ 109,78")))
        assertEquals(View.VISIBLE, cart.requireView().findViewById<View>(R.id.minimum_tax_tooltip).visibility)

        // The shirt's row bound to the cap, as the list does when it recycles rows, drops the shirt's options
        val list = rv(cart, R.id.products_recycler)
        // Re-binds row 0's holder with position 1's data. The options text must clear, or a
        // recycled row would keep the shirt's options. notifyDataSetChanged then restores the
        // normal binding.
        list.adapter!!.bindViewHolder(list.findViewHolderForAdapterPosition(0)!!, 1)
        assertFalse(texts(cart).contains("2 opções"))
        list.adapter!!.notifyDataSetChanged()

        // + on the cap: 2 caps
        row(cart, 1).findViewById<View>(R.id.product_item_quantity_quantity_add).performClick()
        // Two caps: products R$ 59,90 + 2 × R$ 39,90 = R$ 139,70, fee 10% = R$ 13,97, total R$
        // 153,67.
        waitUntil("recomputed") { texts(cart).contains("Total: R$ 153,67") }
        assertTrue(texts(cart).containsAll(listOf("Produtos: R$ 139,70", "Taxas: R$ 13,97")))

        // A third cap is over the stock: the server's reason shows, the totals stay
        row(cart, 1).findViewById<View>(R.id.product_item_quantity_quantity_add).performClick()
        waitUntil("refusal") {
            // Matched by prefix because the rest of the refusal text comes from the server.
            ShadowDialog.getLatestDialog()?.let { d -> visibleTexts(d.window!!.decorView).any { it.startsWith("Estoque insuficiente") } } == true
        }
        ShadowDialog.getLatestDialog().dismiss()

        // The cart stays usable: removing the caps leaves the shirt alone (fee 10% of R$ 59,90)
        tap(row(cart, 1).findViewById(R.id.remove_icon))
        // The shirt alone: R$ 59,90 + R$ 5,99 = R$ 65,89, and one row is left.
        waitUntil("removed") { texts(cart).contains("Total: R$ 65,89") && rv(cart, R.id.products_recycler).adapter!!.itemCount == 1 }

        // − on the last item empties the cart: the screen closes
        row(cart, 0).findViewById<View>(R.id.product_item_quantity_remove).performClick()
        // Pressing − at quantity 1 removes the last item. The cart closes and the store page
        // returns to the top.
        waitFor<StoreDetailFragment>()
    }

    @Test
    fun cartCouponInvalidIsReportedAndValidGivesTheDiscount() {
        val cart = openCart()
        // Taps the coupon field, types into the input dialog and presses its positive button.
        fun enterCoupon(code: String) {
            tap(cart.requireView().findViewById(R.id.insert_coupon))
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            dialog.findViewById<EditText>(R.id.coupon_code_input).setText(code)
            dialog.getActionButton(WhichButton.POSITIVE).performClick()
            idle()
        }
        enterCoupon("XYZ")
        // The latest dialog counts as the refusal once it no longer has the coupon input. The safe
        // cast covers a dialog that is not a MaterialDialog.
        waitUntil("refusal") { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.findViewById<View>(R.id.coupon_code_input) == null }
        assertTrue(latestDialogTexts().contains("Cupom inválido"))
        ShadowDialog.getLatestDialog().dismiss()

        enterCoupon("festival10")
        // The discount is 10% of R$ 99,80 = R$ 9,98, so the total becomes R$ 109,78 − R$ 9,98 = R$
        // 99,80.
        waitUntil("discount") { texts(cart).contains("Desconto: -R$ 9,98") }
        assertTrue(texts(cart).contains("Total: R$ 99,80"))
    }

    @Test
    fun cartContinuesToTheAddressStepOfTheStoreCheckout() {
        val cart = openCart()
        cart.requireView().findViewById<View>(R.id.floating_button).performClick()
        val address = waitFor<com.jalneno.ui.fragment.AddressFragment>()
        // The checkout receives store id 1, the store_id used when the cart was filled.
        assertEquals(1, address.requireArguments().getInt("storeId"))
    }

    @Test
    fun minimumFeeAppliesToSmallCarts() {
        signInAs("ana@example.com")
        addToCart(2)
        // Reads the cart from the server's state, not the UI, using the two ids of 1 that
        // addToCart posts.
        val cart = server.cartOf(1, 1)
        // The cap alone costs R$ 39,90. The 10% rate seen above would give 3,99, but the asserted
        // fee is 5.0, so the total is 39,90 + 5 = 44,90.
        assertEquals(5.0, cart.get("tax").asDouble, 0.001)
        assertEquals(44.9, cart.get("total").asDouble, 0.001)
    }
}
