/*
 * Holds one purchase record as an immutable value and turns it into a PurchasableReceipt, copying
 * six of its fields and leaving the rest, such as userId and expiryTime, out.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal data class IapPurchase(
        val paymentId: String?,
        val paymentSequence: String,
        val originalPaymentId: String?,
        val productId: String,
        val productType: String,
        val userId: String,
        val price: Float,
        val priceCurrencyCode: String,
        val accessToken: String?,
        val purchaseTime: Long,
        val expiryTime: Long,
        val purchaseType: String?,
        val itemSeq: Long
) : ValueObject() {

    /**
     * Builds a new receipt on each call, mapping priceCurrencyCode to currency, paymentSequence to
     * paymentSeq, productId to marketItemId and the nullable accessToken to purchaseToken; the
     * this@IapPurchase labels are needed because the receipt's own itemSeq and price would
     * otherwise shadow them.
     */
    fun toPurchasableReceipt(): PurchasableReceipt {
        return PurchasableReceipt().apply {
            itemSeq = this@IapPurchase.itemSeq
            price = this@IapPurchase.price
            currency = this@IapPurchase.priceCurrencyCode
            paymentSeq = this@IapPurchase.paymentSequence
            purchaseToken = this@IapPurchase.accessToken
            marketItemId = this@IapPurchase.productId
        }
    }
}
