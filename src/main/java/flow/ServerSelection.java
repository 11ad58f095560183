/*
 * Keeps one address for each server role in mutable static fields that start as null, and it
 * cannot be instantiated, so every reader sees the last value that was written.
 */
package flow;

/**
 * The server addresses chosen on the login screen's manual IP page, by server.
 */
public final class ServerSelection {
    public static String tpIp;
    public static String tpTlsIp;
    public static String osfQueryIp;
    public static String osfPushIp;
    public static String ipaIp;
    public static String ipbIp;
    public static String hkQueryIp;
    public static String hkPushIp;
    public static String delayHkQueryIp;
    public static String delayHkPushIp;
    public static String cnQueryIp;
    public static String cnPushIp;
    public static String delayCnQueryIp;
    public static String delayCnPushIp;
    public static String usQueryIp;
    public static String usPushIp;
    public static String delayUsQueryIp;
    public static String delayUsPushIp;
    public static String wsIp;

    private ServerSelection() {
    }
}
