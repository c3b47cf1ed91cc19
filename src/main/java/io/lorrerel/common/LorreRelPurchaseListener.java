/*
 * The game hears a purchase end in one of three ways: granted, failed or cancelled.
 */
package io.lorrerel.common;

public interface LorreRelPurchaseListener<T> {
    void onSuccess(T result);

    void onFailure(LorreRelError error);

    void onCancel();
}
