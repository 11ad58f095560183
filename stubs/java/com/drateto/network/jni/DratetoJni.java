package com.drateto.network.jni;

/**
 * Stand-in for the app's native network library (libnetwork-jni), which is not available here.
 * NetworkManager calls it only when BuySellAbilityFragment.nativeEnabled is set, which it is not;
 * every call does nothing.
 */
public class DratetoJni {
    public static void setJNIEnv() {
    }

    public static boolean checkJniConnect() {
        return false;
    }

    public static String getServerMaria(String host, String key) {
        return null;
    }

    public static void connectTacoServer() {
    }

    public static void sendAuthorizeTelegram() {
    }
}
