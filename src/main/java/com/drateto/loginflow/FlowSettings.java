package com.drateto.loginflow;

import android.app.Activity;

import java.util.Properties;

/**
 * The app and device facts the login flow sends and works with; LoginManager.applyFlowSettings
 * copies them in before the flow starts.
 */
public class FlowSettings {
    public Activity activity;
    public String productId;
    public String platform;
    public String channel;
    public String osName;
    public String osVersion;
    public String deviceModel;
    public boolean skipVersionCheck;
    public String productTag;
    public String deviceId = "";
    public String clientTag;
    public String versionTag;
    public String deviceName;
    public String language;
    public int textSize;
    public Properties messages;
    public boolean manualIpConfigured;
}
