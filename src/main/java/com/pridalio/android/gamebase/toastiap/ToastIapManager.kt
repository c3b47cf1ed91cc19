package com.pridalio.android.gamebase.toastiap

import android.app.Activity

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listeners.AuthMappingUpdatedListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ProviderNotFoundException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseResult
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseUpdateListener
import com.pridalio.android.gamebase.internal.BaseModule
import com.pridalio.android.gamebase.internal.listeners.GamebaseObserver
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.purchase.PurchaseState
import com.pridalio.android.gamebase.purchase.listeners.EarlyRegistrationListener
import com.pridalio.android.gamebase.purchase.listeners.PurchaseListener
import com.pridalio.android.gamebase.purchase.listeners.PurchaseReceiptListener
import com.pridalio.android.gamebase.purchase.listeners.PurchaseResultListener
import com.pridalio.android.gamebase.purchase.listeners.UnhandledPurchaseUpdateListener

import java.util.concurrent.CopyOnWriteArraySet

class ToastIapManager(activity: Activity, gbIapConfiguration: GamebaseToastIapConfiguration) : BaseModule(),
    AuthMappingUpdatedListener,
    GamebaseObserver {

    // Gamebase module configuration
    private val configuration : GamebaseToastIapConfiguration

    /**
     * Current selected store code
     */
    var storeCode : String

    // Whether a Gamebase user is logged in
    private fun isLoggedIn(): Boolean {
        // A null, empty or whitespace-only user ID counts as not logged in.
        return !Gamebase.getUserID().isNullOrBlank()
    }

    private val purchaseState = PurchaseState()

    /**
     * A listener added twice is held once, and each notify loop iterates a snapshot, so listeners
     * may add or remove themselves during a callback.
     */
    private val listeners : CopyOnWriteArraySet<PurchaseListener> = CopyOnWriteArraySet()

    /**
     * Store updates go to the registered update listener; only when none is registered are the
     * listeners waiting for unhandled updates notified instead.
     */
    private val updateListener : IapPurchaseUpdateListener = object : IapPurchaseUpdateListener {
        override fun onPurchaseUpdated(storeCode: String, purchaseResult: IapPurchaseResult) {
            Logger.d(TAG, "onPurchaseUpdated($storeCode, $purchaseResult)")
            purchaseUpdateListener?.onPurchaseUpdated(storeCode, purchaseResult)
            if (null == purchaseUpdateListener) {
                Logger.w(TAG, "You did not register 'PurchaseUpdatedListener' even though promotion payment was proceeded! StoreCode: $storeCode Result: $purchaseResult")
                // No update listener registered: notify the listeners waiting for unhandled updates
                notifyDetailListeners()
            }
        }
    }

    private var purchaseUpdateListener: IapPurchaseUpdateListener? = null

    private var purchasable: GamebaseToastPurchasable? = null

    init {
        Logger.d(TAG, "GamebaseToastIap.init($gbIapConfiguration)")
        configuration = gbIapConfiguration
        storeCode = gbIapConfiguration.storeCode

        // isInitialized is set only after the purchasable is created and given the update
        // listener; if the provider is missing, both stay unset and every later request sees
        // purchasable as null.
        try {
            purchasable = PurchaseProvider.newToastPurchasable()
            purchasable?.setPurchaseUpdateListener(updateListener)
            purchaseState.isInitialized = true
        } catch (e: ProviderNotFoundException) {
            // The purchasable stays unset when it can't be created
        }
    }

    override fun <T> onUpdate(result: T) {
        if (result is GamebaseSystemInfoStoreCodeChangedResult) {
            // Later requests read this field, so they use the new store code. Callbacks that read
            // storeCode when they run also see a change made while a request was pending.
            storeCode = result.newStoreCode
        }
    }

    private fun applyPurchaseState(ignoreCurrentWaitLogin: Boolean): Boolean {
        purchaseState.update(purchasable, configuration, ignoreCurrentWaitLogin)
        return purchaseState.isReady
    }

    override fun onAuthMappingUpdated(authToken: AuthToken, authProviderName: String?) {
        // The login flag is refreshed before the state update so that the update sees the current
        // login.
        purchaseState.isLoggedIn = isLoggedIn()

        applyPurchaseState(false)

        // Only store-id keys known to mapStoreCode are refreshed, for example key "ONGATE" gets
        // the user ID of provider "ongame". A null provider name refreshes every mapped key,
        // otherwise only the key whose provider matches.
        configuration.storeIdMap.forEach { (key, _) ->
            val storeCode = mapStoreCode(key)
            if (null != storeCode && (null == authProviderName || authProviderName == storeCode)) {
                purchasable?.saveExtraDataCache(key, hashMapOf("UserID" to Gamebase.getAuthProviderUserID(storeCode)))
            }
        }
    }

    fun addListener(listener: PurchaseListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PurchaseListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * Notify the listeners that a purchase is completed.
     *
     * @param storeCode     the current store code
     * @param purchasable   the receipt of the purchase, if any
     * @param e             an [GamebaseException] instance of failing purchase
     */
    private fun notifyPurchaseResult(
        appKey: String?, storeCode: String?,
        value: Long?, productId: String?,
        purchasable: PurchasableReceipt?, e: GamebaseException?
    ) {
        // Receipt listeners hear only successful purchases that carry a receipt. Result listeners
        // hear every outcome, failures included, and always after the receipt listeners.
        if (Gamebase.isSuccess(e)) {
            for (listener in listeners.filterIsInstance<PurchaseReceiptListener>()) {
                if (null != purchasable) {
                    listener.onPurchaseReceipt(storeCode, purchasable)
                }
            }
        }

        for (listener in listeners.filterIsInstance<PurchaseResultListener>()) {
            listener.onPurchaseResult(appKey, storeCode, value, productId, e)
        }
    }

    private fun notifyCompletedListeners() {
        for (listener in listeners.filterIsInstance<EarlyRegistrationListener>()) {
            listener.onRegisteredBeforeLogin()
        }
    }

    private fun notifyDetailListeners() {
        for (listener in listeners.filterIsInstance<UnhandledPurchaseUpdateListener>()) {
            listener.onUnhandledPurchaseUpdate()
        }
    }

    private fun checkAvailability(purchaseState: PurchaseState): GamebaseException? {
        // This passes true where the other callers pass false. It returns null only when the state
        // reports ready; otherwise the error code depends only on isInitialized.
        if (!applyPurchaseState(true)) {
            return if (!purchaseState.isInitialized) {
                Logger.w(TAG, "Not logged in.")
                GamebaseError.newError(CLASS_NAME, 2)
            } else {
                Logger.w(TAG, "not initialized!")
                GamebaseError.newError(CLASS_NAME, 1)
            }
        }
        return null
    }

    /**
     * Request details of the in-app products from the store; subscription products are not included
     *
     * @param activity  an instance of current Activity
     * @param callback  an instance of [GamebaseDataCallback] for being called after finish this calling
     */
    fun requestProducts(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ) {
        val e = checkAvailability(purchaseState)
        if (!Gamebase.isSuccess(e)) {
            callback.onCallback(null, e)
        } else {
            // Only the in-app list is returned; subscription products are dropped.
            purchasable?.requestProductDetails(activity, storeCode) { inProductItems, subsProductItems, e ->
                callback.onCallback(inProductItems, e)
            }
        }
    }

    /**
     * Request all products details from store
     * Unlike [requestProducts],
     * this function aggregates all of the elements,
     * `inappProducts` and `subscriptionProducts`, in the input list
     *
     * @param activity  an instance of current Activity
     * @param callback  an instance of [GamebaseDataCallback] for being called after finish this calling
     */
    fun requestAllProducts(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ) {
        val purchaseException = checkAvailability(purchaseState)
        if (!Gamebase.isSuccess(purchaseException)) {
            callback.onCallback(null, purchaseException)
        } else {
            purchasable?.requestProductDetails(activity, storeCode) { inAppProductItems, subsProductItems, exception ->
                val allProducts = mutableSetOf<PurchasableItem>()
                inAppProductItems?.also { allProducts.addAll(it) }
                subsProductItems?.also { allProducts.addAll(it) }
                callback.onCallback(allProducts.toList(), exception)
            }
        }
    }

    /**
     * Purchase a product, which gets pass by a given productId
     *
     * @param activity      an instance of current Activity
     * @param type          a numeric value passed to the store with the request
     * @param productId     a identifier of requesting ID
     * @param extensions    an extension data of requesting
     * @param callback      an instance of [GamebaseDataCallback] for being called after finish this calling
     */
    fun purchase(
        activity: Activity,
        type: Long?,
        productId: String?,
        extensions: Map<String, Any>?,
        callback: GamebaseDataCallback<PurchasableReceipt>
    ) {
        val e = checkAvailability(purchaseState)
        if (!Gamebase.isSuccess(e)) {
            callback.onCallback(null, e)
        } else {
            purchasable?.purchase(activity, storeCode, type, productId, extensions
            ) { purchasableReceipt, exception ->
                notifyPurchaseResult(configuration.appKey, storeCode, null, productId, purchasableReceipt, exception)
                callback.onCallback(purchasableReceipt, exception)
            }
        }
    }

    /**
     * Request the consumable purchases from the store
     *
     * @param activity  an instance of current Activity
     * @param callback  an instance of [GamebaseDataCallback] for being called after finish this calling
     */
    fun requestConsumablePurchases(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) {
        val e = checkAvailability(purchaseState)
        if (!Gamebase.isSuccess(e)) {
            callback.onCallback(null, e)
        } else {
            purchasable?.requestConsumablePurchases(activity, storeCode) { purchasables, e ->
                callback.onCallback(purchasables, e)
            }
        }
    }

    /**
     * Request the activated purchases from the store
     *
     * @param activity  an instance of current Activity
     * @param callback  an instance of [GamebaseDataCallback] for being called after finish this calling
     */
    fun requestActivatedPurchases(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) {
        val e = checkAvailability(purchaseState)
        if (!Gamebase.isSuccess(e)) {
            callback.onCallback(null, e)
        } else {
            purchasable?.requestActivatedPurchases(activity, storeCode) { purchasables, e ->
                callback.onCallback(purchasables, e)
            }
        }
    }

    // Nothing is retried here: the result always has empty lists
    fun retryTransaction(
        activity: Activity,
        callback: GamebaseDataCallback<PurchasableRetryTransactionResult>
    ) {
        val e = checkAvailability(purchaseState)
        if (!Gamebase.isSuccess(e)) {
            callback.onCallback(null, e)
            return
        }
        // Reports success with empty success and fail lists whenever the availability check
        // passes.
        val retryResult = PurchasableRetryTransactionResult().apply {
            successList = emptyList()
            failList = emptyList()
        }
        callback.onCallback(retryResult, null)
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // not used here
    }

    companion object {
        private var TAG = "GamebaseToastIap"
        private var CLASS_NAME = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"

        /**
         * Maps a store-id key to the auth provider name used for the user ID lookup; any other key
         * gives null and is skipped.
         */
        private fun mapStoreCode(storeCode: String) : String? {
            return when (storeCode) {
                "ONGATE" -> "ongame"
                "REDBEANCC" -> "redbean_cc"
                else -> null
            }
        }

        /**
         * Registers the listener that receives the purchase updates reported by the store.
         *
         * @param instance an instance of Purchases feature
         * @param listener a listener for purchase events
         */
        @JvmStatic
        fun setPurchaseUpdateListener(
            instance: ToastIapManager?,
            listener: IapPurchaseUpdateListener
        ) {
            // A null instance makes this call do nothing.
            instance?.let {
                it.purchaseUpdateListener = listener

                // isReady is set before the state update runs.
                it.purchaseState.isReady = true
                it.applyPurchaseState(false)

                // Early-registration listeners are notified only when the update listener is
                // registered before login.
                if (!it.isLoggedIn()) {
                    Logger.w(
                        TAG, "It is recommended that the 'setPurchaseUpdateListener' function be called after login."
                    )

                    // Not logged in yet: notify the listeners waiting for an early registration
                    it.notifyCompletedListeners()
                }
            }
        }

        init {
            TAG = "GamebaseToastIap"
            CLASS_NAME = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"
        }
    }
}
