/*
 * Reports the result of a call that returns a value, such as the value grant returns in
 * doPurchase.
 */
package io.lorrerel.common;

public interface LorreRelListener<T> {
    void onSuccess(T result);

    void onFailure(LorreRelError error);
}
