package com.data.model.store

/** A store page's content: the store header and the products to list. */
data class StoreLoadedData(val store: Store, val products: List<Store.Product>)
