/*
 * Exposes native client calls (connect, asynchronous connect, send, disconnect, state queries,
 * finish) on one shared instance from getInstance; cliInitialize takes a path and three listeners,
 * whose callbacks get sent or received bytes with a length, or a status with two ints, and return
 * an int.
 */
package com.drateto.utility;

public class mtkTLSClient {

    /**
     * The holder class is initialized only when getInstance first reads instance, so the object is
     * built lazily and, by the JVM's class-initialization locking, just once across threads.
     */
    private static class mtkTLSClientHodler {
        static mtkTLSClient instance = new mtkTLSClient();
    }

    public static mtkTLSClient getInstance() {
        return mtkTLSClientHodler.instance;
    }

    public interface OnSubSendProgressListener {
        int onProgressSendCallback(byte[] data, int len);
    }

    public interface OnSubRecvProgressListener {
        int onProgressRecvCallback(byte[] buffer, int len);
    }

    public interface OnSubStatusProgressListener {
        int onProgressStatusCallback(int status, int msg, int param);
    }

    public native String stringFromJNI();
    public native int cliAsyncConnect(String address, int port);
    public native int cliConnect(String address, int port);
    public native int cliDisconnect();
    public native boolean cliIsConnected();
    public native boolean cliIsInitialized();
    public native int cliInitialize(String path,
                                    OnSubSendProgressListener sendProgressListener,
                                    OnSubRecvProgressListener recvProgressListener,
                                    OnSubStatusProgressListener statusProgressListener);

    public native int cliSend(byte[] data, int size);
    public native void cliFinish();

    public native void setJNIEnv();

    private int onProgressSendCallback(byte[] buf, int len){
        System.out.println("len: " + len);
        return 0;
    };
    private int onProgressRecvCallback(byte[] buf, int len){
        System.out.println("len: " + len);
        return 0;
    };
    /**
     * Prints status as sno, code as status and msgLen as value, then returns 0.
     */
    private int onProgressStatusCallback(int status, int code, int msgLen){
        System.out.println("sno: " + status + ", status: " + code + ", value: " + msgLen);
        return 0;
    };
}
