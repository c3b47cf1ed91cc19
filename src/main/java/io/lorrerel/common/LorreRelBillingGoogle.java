/*
 * Implements Google Play in-app billing for LorreRel on top of BillingManager. When client setup
 * finishes, the inner listener queries SKU details for the store item ids in LorreRel's initialize
 * data. It caches them, checks existing purchases and then marks the store ready. purchase()
 * reprocesses an unconsumed purchase of the same product if one exists, and otherwise saves the
 * biz value and starts the Play flow. Each returned purchase is sent to LorreRel's server in
 * doPurchase, consumed on success, and reported to the listener by sendChargeInfo.
 * createPurchase405Error carries a server 405 from doPurchase to that later report.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import io.lorrerel.billing.BillingManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LorreRelBillingGoogle implements LorreRelBillingInterface {
    /**
     * Prefix for per-product preference keys, for example "iap_" plus the product id. Each key
     * holds that product's biz string from purchase() until consumption removes it.
     */
    private final String SHARED_PREFIX = "iap_";
    private Activity activity = null;
    private LorreRelPurchaseListener listener = null;
    /**
     * Becomes true only after a successful SKU detail query and is never reset. Until then
     * purchase() fails with 5005.
     */
    private boolean standby = false;
    private BillingManager billingManager;
    private LorreRelPurchaseDetailList detailList;
    /**
     * SKU details from the last successful query. It stays null until that query returns OK with a
     * list.
     */
    private List<SkuDetails> inventory;
    private final UpdateListener updateListener;
    /**
     * Set in doPurchase when the server answers 405, then reported and cleared in sendChargeInfo.
     * The listener therefore gets that error instead of success for the consumed purchase.
     */
    private LorreRelError createPurchase405Error; // for 405

    public LorreRelBillingGoogle(Activity activity, String publicKey, @NonNull LorreRelPurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;

        updateListener = new UpdateListener();
        // Setup and purchase events come back through updateListener, so it is created before the
        // manager.
        billingManager = new BillingManager(activity, publicKey, updateListener);

        detailList = new LorreRelPurchaseDetailList();
    }

    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            LorreRelLog.d("onBillingClientSetupFinished");
            try {
                List<String> skuList = new ArrayList<>();
                // Any exception while reading the item list or querying is only logged below. That
                // leaves standby false, so every purchase() call fails with 5005.
                for (InitializeQuery.Google itemlist : LorreRel.getInstance().initializeData.initialize().itemlist().google()) {
                    skuList.add(itemlist.store_item_id());
                }
                LorreRelLog.d("skuList - " + skuList.toString());
                billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList,
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                // A non-OK code or a null list leaves inventory and standby
                                // unchanged, and this code does not retry the query.
                                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                    inventory = new ArrayList<>(skuDetailsList);
                                    LorreRelLog.d(inventory.toString());

                                    // check already owned item
                                    billingManager.queryPurchases();
                                    // Ready is set only after the owned-purchase check has been
                                    // started, so owned items can surface through
                                    // onPurchasesUpdated.
                                    standby = true;
                                }
                            }
                        });
            } catch (Exception e) {
                LorreRelLog.e("query sku error!", e);
            }
        }

        @Override
        public void onBillingError(int responseCode) {
            LorreRelLog.d("onBillingError - " + responseCode);

            // With no listener the error is only logged.
            if (listener != null) {
                String error;

                // Picks a localized message per response code. The default case appends the raw
                // code, for example 3 gives the generic text plus " code(3)".
                switch (responseCode) {
                    case BillingResponse.USER_CANCELED:
                        error = LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.purchase_google_usercancel);
                        break;
                    case BillingResponse.ITEM_UNAVAILABLE:
                        error = LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.purchase_google_itam_unavailable);
                        break;
                    case BillingResponse.ITEM_ALREADY_OWNED:
                        error = LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.purchase_google_item_alreay_owned);
                        break;
                    case BillingResponse.ITEM_NOT_OWNED:
                        error = LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.purchase_google_item_not_owned);
                        break;
                    default:
                        error = LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.purchase_google_etc) + " code(" + responseCode + ")";
                        break;
                }

                // A cancel goes to onCancel, and its message is unused. Every other code is
                // reported as error 5000 with the chosen message.
                if (responseCode == BillingResponse.USER_CANCELED) {
                    listener.onCancel();
                } else {
                    listener.onFailure(new LorreRelError(5000, error));
                }
            }
        }

        @Override
        public void onConsumeFinished(Purchase purchase, int result) {
            LorreRelLog.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result == BillingResponse.OK) {
                LorreRelLog.d("Consumption successful. Provisioning.");

                // Without a listener there is nobody to report to, so an OK dialog with the
                // reconsume text is shown on the UI thread, if an activity is present.
                if (listener == null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new AlertDialog.Builder(activity)
                                        .setMessage(LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.purchase_reconsume))
                                        .setPositiveButton(LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .create()
                                        .show();
                            } catch (Exception e) {
                                LorreRelLog.e("", e);
                            }
                        }
                    });
                }
                // Must run before the key is removed, because sendChargeInfo reads the biz value
                // from that key.
                sendChargeInfo(purchase);

                // Dropping the key keeps this biz value from attaching to the next purchase of the
                // same SKU.
                LorreRelSharedPref.remove(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", SHARED_PREFIX + purchase.getSku());
            } else {
                // A failed consume reports 5003 with the code, and the biz key is kept.
                if (listener != null) {
                    listener.onFailure(new LorreRelError(5003, "comsume error. code(" + result + ")"));
                }
            }

            LorreRelLog.d("End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            LorreRelLog.d("onPurchasesUpdated");
            // Every purchase here, including owned ones found by queryPurchases, goes through
            // server processing and then consumption.
            for (Purchase purchase : purchases) {
                LorreRelLog.d("try consume");
                doPurchase(purchase);
            }
        }
    }

    @Override
    public void onDestroy() {
        LorreRelLog.d("onDestroy");
        billingManager.destroy();
    }

    @Override
    @Nullable
    public LorreRelPurchaseDetailList getDetails() {
        // Only warns and carries on, so the list returned may be empty.
        if (!standby) {
            LorreRelLog.w("google store is not standby yet. return will null");
        }

        try {
            if (inventory != null) {
                LorreRelLog.i("inventory - " + inventory.toString());
                // The list is rebuilt from inventory only when the counts differ. With equal
                // counts, the previously converted list is returned unchanged.
                if (inventory.size() == detailList.size()) {
                    LorreRelLog.i("old detailList - " + detailList.toString());
                } else {
                    detailList.clear();
                    for (SkuDetails detail : inventory) {
                        detailList.add(new LorreRelPurchaseDetailList.NChargeItem(
                                detail.getSku(), detail.getType(), detail.getPrice(), detail.getPriceAmountMicros(),
                                detail.getPriceCurrencyCode(), detail.getTitle(), detail.getDescription()));
                    }
                    LorreRelLog.i("new detailList - " + detailList.toString());
                }
            }
        } catch (Exception e) {
            LorreRelLog.e("getDetails error occurs", e);
            // After an exception the list may be partly rebuilt, because clear() may already have
            // run.
            return detailList;
        }

        return detailList;
    }

    @Override
    public void purchase(@NonNull final String productId, @Nullable final String biz) {
        LorreRelLog.d("purchase - " + productId + ", " + biz);

        // Before setup completes, the listener gets 5005 and no Play flow starts.
        if (!standby) {
            if (listener != null) {
                listener.onFailure(new LorreRelError(5005, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.purchase_get_billinginfo)));
            }
            LorreRelLog.w("google store is not standby yet. ignore");
            return;
        }

        try {
            // A leftover purchase of the same product is pushed through doPurchase, and no new
            // flow is started for it.
            Purchase.PurchasesResult purchasesResult = billingManager.queryPurchasesOnCharge();
            boolean processedInExistItem = false;
            if (purchasesResult != null) {
                List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                for (Purchase purchase : purchasesList) {
                    LorreRelLog.d("remain purchase - " + purchase);

                    if (productId.equals(purchase.getSku())) {
                        LorreRelLog.d("found remained purchase! try to consume");

                        // consume exist item
                        doPurchase(purchase);
                        processedInExistItem = true;
                        break;
                    }
                }

                if (processedInExistItem) {
                    return;
                }
            }

            LorreRelLog.d("don't have remain purchase. try new flow.");

            // remember the biz value for this product
            LorreRelSharedPref.set(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", SHARED_PREFIX + productId, biz);

            // "inapp" matches BillingClient.SkuType.INAPP, the type used for the SKU query.
            billingManager.initiatePurchaseFlow(productId, "inapp");
        } catch (Exception e) {
            LorreRelLog.e("purchase error", e);

            // Any exception in this flow is reported as 5000 with the unknown-error text.
            if (listener != null) {
                listener.onFailure(new LorreRelError(5000, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.purchase_unknown_error)));
            }
        }
    }

    @Override
    public void queryPurchases() {
        if (billingManager != null) {
            billingManager.queryPurchases();
        }
    }

    /**
     * Ignored, because purchase results arrive through UpdateListener instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void doPurchase(final Purchase purchase) {
        LorreRelLog.d("purchase - " + purchase.getOriginalJson());
        LorreRelLog.d("signature - " + purchase.getSignature());

        // Empty when no biz value was saved for this SKU, for example for an owned item found at
        // startup.
        final String sharedUniqueId = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", SHARED_PREFIX + purchase.getSku(), "");
        LorreRelLog.d("sharedUniqueId : " + sharedUniqueId);

        String _currency = "";
        double _price = 0.0d;
        // Currency and price come from inventory as micros, so a 1.99 item gives 1990000.0. If no
        // SKU matches, they stay "" and 0.0.
        try {
            if (getDetails() != null && inventory != null) {
                for (SkuDetails skuDetails : inventory) {
                    if (skuDetails.getSku().equals(purchase.getSku())) {
                        _currency = skuDetails.getPriceCurrencyCode();
                        _price = skuDetails.getPriceAmountMicros();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LorreRelLog.e("doPurchase error", e);
        }

        // The server receives the signature, SKU and original receipt JSON. Consumption waits on
        // its answer.
        LorreRel.getInstance().doPurchase(
                LorreRelPaymentType.GOOGLE,
                sharedUniqueId,
                purchase.getSignature(),
                purchase.getSku(),
                purchase.getOriginalJson(),
                "",
                _currency,
                _price,
                "",
                new LorreRelListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Consumed only after the server accepts it, and consumption success then
                        // triggers sendChargeInfo.
                        billingManager.consumeAsync(purchase);
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        // On a 405 the purchase is still consumed, but the error is saved so
                        // sendChargeInfo reports failure instead of success.
                        if (error.getCode() == 405) {
                            LorreRelLog.w("provide item was failed in server. Consume the purchase in client because of processing it in server.");

                            createPurchase405Error = new LorreRelError(error.getCode(), error.getMessage());

                            billingManager.consumeAsync(purchase);
                        } else if (listener != null) {
                            listener.onFailure(error);
                        }
                    }
                });
    }

    private void sendChargeInfo(final Purchase purchase) {
        // With no listener nothing is built or reported.
        if (listener != null) {
            SkuDetails skuDetail = null;
            String _currency = "";
            String _title = "";
            long _priceAmountMicros = 0;
            try {
                if (getDetails() != null && inventory != null) {
                    for (SkuDetails skuDetails : inventory) {
                        if (skuDetails.getSku().equals(purchase.getSku())) {
                            skuDetail = skuDetails;
                            break;
                        }
                    }

                    // Without matching details, currency and title stay empty and the price stays
                    // 0, so setPrice is skipped.
                    if (skuDetail != null) {
                        _currency = skuDetail.getPriceCurrencyCode();
                        _title = skuDetail.getTitle();
                        _priceAmountMicros = skuDetail.getPriceAmountMicros();
                    }
                }
            } catch (Exception e) {
                LorreRelLog.e("sendChargeInfo error", e);
            }

            String biz = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", SHARED_PREFIX + purchase.getSku(), "");
            LorreRelPurchaseInfo info = new LorreRelPurchaseInfo(biz, purchase.getSignature(), purchase.getOriginalJson());

            info.setOrderId(purchase.getOrderId());
            info.setCurrency(_currency);
            info.setProductName(_title);

            // Micros become units with up to six decimals, for example 1990000 becomes "1.99" and
            // 1000000 becomes "1".
            if (_priceAmountMicros != 0) {
                DecimalFormat df = new DecimalFormat("#.######");

                double price = _priceAmountMicros;
                price = price / 1000000;
                info.setPrice(df.format(price));
            }
            info.setProductId(purchase.getSku());

            // 405 error.  (processing error. send error to recover item.)
            if (createPurchase405Error != null) {
                listener.onFailure(createPurchase405Error);
                createPurchase405Error = null;
            } else {
                listener.onSuccess(info);
            }
        }
    }
}
