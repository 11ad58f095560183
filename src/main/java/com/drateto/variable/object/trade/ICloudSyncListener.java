package com.drateto.variable.object.trade;

/**
 * Listens to a custom list cloud synchronisation started with CloudSyncHost or
 * CloudSyncActivity.
 */
public interface ICloudSyncListener {
    /** Why a synchronisation runs: a list was edited, lists are downloaded, or the sync button's state changes. */
    enum ActionType {
        Edit, CtyDownload, SyncButtonState
    }
}
