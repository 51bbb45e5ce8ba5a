/*
 * Runs each store call on ioScope through call. The response is passed to the caller's lambda only
 * when isStoreSuccess accepts it and the body is non-null. Exceptions are posted, followed by
 * handleError(null).
 */
package com.data.interactor

import com.data.model.store.StoreLoadedData
import com.data.model.store.server.AddCartItemParams
import com.data.model.store.server.CartCouponParams
import com.data.model.store.server.EditCartItemParams
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Response

/** The store calls: every result is posted on the EventBus, failures as ServerException. */
class StoreInteractor @Inject constructor() : BaseInteractor() {

    fun fetchStores() = call({ storeService.fetchStoreList() }) { postData(it) }

    /** Posts StoreLoadedData; for a category with no products, the bare Store. */
    fun fetchStoreData(storeId: Int, categoryId: Int? = null) =
        call({ storeService.fetchStoreDetail(storeId, categoryId) }) { response ->
            response.store?.let { store ->
                val products = store.products.orEmpty()
                // Example: with categoryId 5 and no products, the bare Store is posted; with no
                // category and no products, StoreLoadedData(store, empty list) is posted. A null
                // store posts nothing.
                postData(if (categoryId != null && products.isEmpty()) store else StoreLoadedData(store, products))
            }
        }

    fun fetchCategories(storeId: Int) = call({ storeService.fetchStoreCategories(storeId) }) { postData(it) }

    fun fetchProduct(storeId: Int, productId: Int) =
        call({ storeService.fetchProductDetail(storeId, productId) }) { postData(it) }

    fun fetchCart(storeId: Int, customerId: Int) =
        call({ storeService.fetchCart(storeId, customerId) }) { postData(it) }

    fun addCartItem(params: AddCartItemParams) = call({ storeService.addCartItem(params) }) { postData(it) }

    fun editCartItem(params: EditCartItemParams) = call({ storeService.editCartItem(params) }) { postData(it) }

    fun applyCoupon(params: CartCouponParams) = call({ storeService.applyCartCoupon(params) }) { postData(it) }

    private fun <T : com.data.model.store.server.BaseResponse> call(
        request: suspend () -> Response<T>,
        onSuccess: (T) -> Unit
    ) {
        ioScope.launch {
            try {
                val response = request()
                // A successful response with a null body skips onSuccess, so nothing is posted.
                if (isStoreSuccess(response)) response.body()?.let(onSuccess)
            } catch (e: Exception) {
                postData(e)
                handleError(null)
            }
        }
    }
}
