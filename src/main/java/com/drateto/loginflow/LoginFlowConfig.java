package com.drateto.loginflow;

/**
 * The login flow's configuration; in test mode the flow works against the test servers.
 */
public class LoginFlowConfig {
    public static boolean testMode;
}
