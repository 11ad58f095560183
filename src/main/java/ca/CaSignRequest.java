package ca;

/**
 * What a certificate (CA) sign or apply request carries about the app and the device.
 */
public class CaSignRequest {
    public String productId;
    public String uniqueId;
    public String deviceId;
    public long syncTime;
    public String appId;
    public String appKey;
}
