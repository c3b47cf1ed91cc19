/*
 * Lacks the real listener's onBillingServiceDisconnected, which this stub's client never needs.
 */
package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's listener of the same name.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
