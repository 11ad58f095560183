package cert;

/**
 * A user's certificate as the device keeps it (support.CertificateChecker's store): serial number,
 * issuer and subject names, certificate type, CA id, and its dates (yyyyMMdd).
 */
public class CertRecord {
    public String serial = "";
    public String issuer = "";
    public String subject = "";
    public String type = "";
    public String caId = "";
    /** The day the certificate was issued. */
    public String certDate = "";
    /** The last day the certificate is valid. */
    public String expiryDate = "";
}
