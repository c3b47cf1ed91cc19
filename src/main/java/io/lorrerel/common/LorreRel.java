/*
 * A process-wide singleton that setup fills with the application context, the server's initialize
 * data and a Google billing backend. Every billing call after that goes through the billing field,
 * so setup must come first. doPurchase and setPushEnable report to their listener on the calling
 * thread, and the popup and web pages open over the activity the caller passes in.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import io.lorrerel.stub.LorreRelServer;

/**
 * The SDK's entry point: billing, the app-status popup, LorreRel's web pages and push.
 */
public class LorreRel {
    /**
     * Created lazily on the first getInstance call and never replaced.
     */
    private static LorreRel instance;

    /** The server's initialize data, read by the billing backend for the store's item ids. */
    public InitializeQuery.Data initializeData;
    /**
     * Null until setup runs; LorreRelChannel reads it to reach shared prefs.
     */
    private Context applicationContext;
    private LorreRelBillingInterface billing;

    public static synchronized LorreRel getInstance() {
        if (instance == null) {
            instance = new LorreRel();
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setup(Activity activity, LorreRelPurchaseListener<LorreRelPurchaseInfo> purchaseListener) {
        applicationContext = activity.getApplicationContext();
        // Fetched before the billing backend is built, so the item ids are already there when that
        // backend reads them.
        initializeData = LorreRelServer.initialize();
        billing = new LorreRelBillingGoogle(activity, activity.getString(R.string.lorrerel_google_public_key), purchaseListener);
    }

    public void onResume() {
        billing.queryPurchases();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        billing.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        billing.onDestroy();
    }

    public void purchase(String productId) {
        // Purchases started here carry an empty biz value.
        billing.purchase(productId, "");
    }

    public LorreRelPurchaseDetailList getPurchaseDetailList() {
        return billing.getDetails();
    }

    /** Asks the server to grant a store purchase; the listener hears the order id or the error. */
    public void doPurchase(LorreRelPaymentType paymentType, String uniqueId, String signature, String productId, String receipt,
                           String serverId, String currency, double price, String playerId, LorreRelListener<String> listener) {
        // grant receives the product id and receipt; on success the listener gets whatever grant
        // returns, and on a LorreRelError it gets the error.
        try {
            listener.onSuccess(LorreRelServer.grant(productId, receipt));
        } catch (LorreRelError error) {
            listener.onFailure(error);
        }
    }

    public void showAppStatusPopup(Activity activity, final LorreRelAppStatus status, final LorreRelAppCloseListener closeListener) {
        // The popup ignores back and taps outside it, so it always ends through one of its two
        // buttons.
        new AlertDialog.Builder(activity)
                .setMessage(status.getMessage())
                .setCancelable(false)
                .setNegativeButton(R.string.lorrerel_app_status_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeListener.onClose();
                    }
                })
                .setPositiveButton(R.string.lorrerel_app_status_next, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes on the status's user info, which LorreRelChannel sets to null
                        // under maintenance, so the next button then hands over null.
                        closeListener.onNext(status.getUserInfo());
                    }
                })
                .show();
    }

    public void showCSWebView(Activity activity) {
        showPage(activity, "cs", null);
    }

    public void showNotice(Activity activity, LorreRelNoticeDialog.onSchemeListener schemeListener) {
        showPage(activity, "notice", schemeListener);
    }

    public void showTerms(Activity activity) {
        showPage(activity, "terms", null);
    }

    public void showPrivacy(Activity activity) {
        showPage(activity, "privacy", null);
    }

    private void showPage(Activity activity, String page, LorreRelNoticeDialog.onSchemeListener schemeListener) {
        // The page name is appended to the web URL resource as it stands, so any separator must
        // already be part of the resource.
        new LorreRelNoticeDialog(activity, activity.getString(R.string.lorrerel_web_url) + page, schemeListener).show();
    }

    public void setPushEnable(boolean push, boolean night, boolean ad, LorreRelCommonListener listener) {
        try {
            // The three flags go to the server as given, and a server error returns before
            // onSuccess is called.
            LorreRelServer.setPush(push, night, ad);
        } catch (LorreRelError error) {
            listener.onFailure(error);
            return;
        }
        listener.onSuccess();
    }
}
