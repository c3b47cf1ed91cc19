package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's listener of the same name.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
