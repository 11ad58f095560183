package com.drateto.variable.object.trade;

/**
 * An activity that synchronises the custom lists with the cloud.
 */
public interface CloudSyncHost {
    /** Starts a synchronisation of a group; false when none is started. */
    boolean requestCloudSync(String groupCode, ICloudSyncListener.ActionType type, ICloudSyncListener listener);

    /** Reports a synchronisation event (for example the sync button's state). */
    void onSyncAction(String groupCode, ICloudSyncListener.ActionType type, ICloudSyncListener listener);
}
