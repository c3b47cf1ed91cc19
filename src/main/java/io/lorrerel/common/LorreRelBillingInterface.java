/*
 * LorreRel creates the backend in setup and forwards its lifecycle, purchase, query and
 * product-list calls to it.
 */
package io.lorrerel.common;

import android.content.Intent;

/**
 * A store's billing backend behind LorreRel.
 */
public interface LorreRelBillingInterface {
    void onDestroy();

    LorreRelPurchaseDetailList getDetails();

    void purchase(String productId, String biz);

    void queryPurchases();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
