/*
 * Wraps one product's detail together with BaseResponse's status fields.
 */
package com.data.model.store.server

import com.data.model.store.ProductDetail
import com.google.gson.annotations.SerializedName

class ProductDetailResponse(@SerializedName("product") val product: ProductDetail?) : BaseResponse()
