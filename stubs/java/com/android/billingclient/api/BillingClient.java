/*
 * Unlike Google Play Billing, its store is static and shared by every client, and no call checks
 * that startConnection ran, so nothing ever answers SERVICE_DISCONNECTED.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's client (not served here): a plain in-process store that
 * answers on the main looper, as the real client does. It sells the products that a test or the
 * example adds, and nothing is paid unless a test has called payNextPurchase().
 */
public class BillingClient {
    public static class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The store's products by id. */
    public static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    /** Purchases that are owned and not consumed yet. */
    public static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Adds an in-app product, its price a decimal amount in US dollars. */
    public static void addProduct(String sku, String price) throws JSONException {
        products.put(sku, new SkuDetails(new JSONObject()
                .put("productId", sku)
                .put("type", SkuType.INAPP)
                .put("price", price)
                .put("price_amount_micros", Math.round(Double.parseDouble(price) * 1000000))
                .put("price_currency_code", "USD")
                .put("title", sku)
                .put("description", "")
                .toString()));
    }

    /** Only a test calls this: the next purchase of a product on sale is paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always reports OK with no service to bind, where the real setup can fail.
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * skuType is ignored and every known id is returned, where the real client answers by type.
     */
    public void querySkuDetailsAsync(String skuType, List<String> skus, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    /**
     * Shows no purchase screen: unless payNextPurchase was called the result is USER_CANCELED, and
     * the receipt's signature is empty where Google Play signs it.
     */
    public int launchBillingFlow(Activity activity, String sku, String skuType) {
        boolean isOwned = false;
        for (Purchase purchase : owned) {
            isOwned |= purchase.getSku().equals(sku);
        }
        int responseCode = BillingResponse.USER_CANCELED;
        List<Purchase> purchases = null;
        if (!products.containsKey(sku)) {
            responseCode = BillingResponse.ITEM_UNAVAILABLE;
        } else if (isOwned) {
            responseCode = BillingResponse.ITEM_ALREADY_OWNED;
        } else if (payNext) {
            payNext = false;
            try {
                Purchase purchase = new Purchase(new JSONObject()
                        .put("orderId", UUID.randomUUID().toString())
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .toString(), "");
                owned.add(purchase);
                purchases = Collections.singletonList(purchase);
                responseCode = BillingResponse.OK;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final int code = responseCode;
        final List<Purchase> answer = purchases;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(code, answer);
            }
        });
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        int responseCode = BillingResponse.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(purchase);
                responseCode = BillingResponse.OK;
                break;
            }
        }
        final int code = responseCode;
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(code, purchaseToken);
            }
        });
    }
}
