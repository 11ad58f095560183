package com.drateto.securities.object;

/**
 * Told how a login (or its fingerprint check) ended.
 */
public interface LoginStateListener {
    void onSuccess();

    void onError();

    void onCancel();
}
