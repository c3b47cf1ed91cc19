/*
 * Pairs a result code, message and optional cause with an optional purchase; the secondary
 * constructor copies the first three from an IapResult.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject

internal data class IapPurchaseResult(
        override val code: Int,
        override val message: String,
        override val cause: Throwable?,
        val purchase: IapPurchase?
) : ValueObject(), IapResultBase {

    constructor(iapResult: IapResult, purchase: IapPurchase) : this(iapResult.code, iapResult.message, iapResult.cause, purchase)

}
