package com.drateto.securities.object;

/**
 * Told how a fingerprint check ended.
 */
public interface FingerprintListener {
    void onSuccess();

    void onFailed();

    void onCancel();
}
