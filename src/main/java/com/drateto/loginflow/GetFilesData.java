package com.drateto.loginflow;

/**
 * The setting files of the login flow; in test mode the test server's files are asked for.
 */
public class GetFilesData {
    public static boolean testMode;
}
