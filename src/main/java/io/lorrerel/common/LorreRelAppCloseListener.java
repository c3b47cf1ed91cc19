/*
 * onNext receives the status's user info, passed on untyped, and onClose receives nothing.
 */
package io.lorrerel.common;

/**
 * The two buttons of the app-status popup.
 */
public interface LorreRelAppCloseListener {
    void onClose();

    void onNext(Object object);
}
