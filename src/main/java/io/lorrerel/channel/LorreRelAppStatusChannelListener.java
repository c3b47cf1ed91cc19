/*
 * LorreRelChannel calls exactly one of these per login. onMainternance carries only a message,
 * while onNeedUpdate also carries the user info so the login can still go on.
 */
package io.lorrerel.channel;

import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelError;

/**
 * A login's outcome, with the server's app status: update needed or maintenance.
 */
public interface LorreRelAppStatusChannelListener<T> {
    void onSuccess(T result);

    void onFailure(LorreRelError error);

    void onCancel();

    void onNeedUpdate(LorreRelAppStatus status);

    void onMainternance(LorreRelAppStatus status);
}
