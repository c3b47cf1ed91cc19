/*
 * Wraps one BillingClient for one activity and turns every store reply into a call on the
 * BillingUpdatesListener. Setup replies and purchase updates go to success or to onBillingError by
 * response code, while a consume always reports back with its code. The connection starts in the
 * constructor, and its result arrives later through the listener. destroy ends the connection.
 */
package io.lorrerel.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import io.lorrerel.common.LorreRelLog;

/**
 * The Play billing client behind LorreRelBillingGoogle. It connects at once and reports what the
 * store answers to its BillingUpdatesListener. Receipts and signatures are checked by the LorreRel
 * server, not here.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * The owner's callbacks: every store reply reaches exactly one of them.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onBillingError(int responseCode);

        /**
         * result is the store's response code for the consume, passed on whether or not it
         * succeeded.
         */
        void onConsumeFinished(Purchase purchase, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, String publicKey, final BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // This object is the client's PurchasesUpdatedListener, so purchase results come back to
        // onPurchasesUpdated below.
        billingClient = new BillingClient(this);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                LorreRelLog.d("billing setup - " + responseCode);
                // Any code but OK, a failed connection included, goes to onBillingError, and
                // onBillingClientSetupFinished is then never called.
                if (responseCode == BillingResponse.OK) {
                    listener.onBillingClientSetupFinished();
                } else {
                    listener.onBillingError(responseCode);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingResponse.OK) {
            listener.onPurchasesUpdated(purchases);
        } else {
            listener.onBillingError(responseCode);
        }
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener responseListener) {
        billingClient.querySkuDetailsAsync(itemType, skuList, responseListener);
    }

    /**
     * Runs the query synchronously and feeds its result through onPurchasesUpdated as if the store
     * had pushed it; a non-OK code becomes onBillingError.
     */
    public void queryPurchases() {
        Purchase.PurchasesResult result = queryPurchasesOnCharge();
        onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    /**
     * Returns the in-app purchases the store holds without telling the listener; only the INAPP
     * type is queried, not subscriptions.
     */
    public Purchase.PurchasesResult queryPurchasesOnCharge() {
        return billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    }

    /**
     * The outcome does not come back here but through onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(String skuId, String billingType) {
        billingClient.launchBillingFlow(activity, skuId, billingType);
    }

    /**
     * Consumes by purchase token, but the listener gets the original Purchase object back, so it
     * can match the result to its own state.
     */
    public void consumeAsync(final Purchase purchase) {
        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                listener.onConsumeFinished(purchase, responseCode);
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
