package com.drateto.variable.object.trade;

/**
 * An activity that synchronises a custom list group with the cloud after it is edited.
 */
public interface CloudSyncActivity {
    boolean requestCloudSync(String groupCode, ICloudSyncListener.ActionType type, ICloudSyncListener listener);
}
