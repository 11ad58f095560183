/*
 * Keeps one RSA private key and its certificate fields per product and user in the private
 * preference file ca_store, and signs data with that key. install makes the key pair, writes every
 * field in one commit and reads them back through find. find is the gate that every lookup and
 * every signing passes: without a serial, without a key or past its expiry day, the certificate
 * counts as absent. The get, has, isInstalled, isRequired and check methods all end in find, and
 * sign also records its last result under lastSign.
 */
package support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cert.CertRecord;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.SignCAException;

import model.AuctionSession;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The certificates (CA) of the users on this device, one per product (broker channel) and user:
 * a key pair made on the device when the certificate is applied for, with its serial number,
 * issuer and subject, kept in the app's private settings. Orders, logins and agreements are signed
 * with its key (SHA256withRSA, Base64).
 */
public class CertificateChecker {
    private static final String STORE = "ca_store";

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** The setting that holds a field of a user's certificate. */
    public static String key(String product, String user, String field) {
        // Example: product "P1", user "u7", field "serial" gives "P1_u7.serial"; a null product or
        // user becomes empty, so null product gives "_u7.serial".
        return (product == null ? "" : product) + "_" + (user == null ? "" : user) + "." + field;
    }

    /**
     * Makes and keeps the certificate of a user (the end of a certificate apply or renewal); null
     * when no key can be made.
     */
    public static CertRecord install(Context context, String product, String user) {
        // Key generation failing returns null before anything is written, so no half-made
        // certificate is left in the store.
        KeyPair pair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            pair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            return null;
        }
        byte[] serial = new byte[8];
        new SecureRandom().nextBytes(serial);
        // Clearing the top bit of the first byte keeps the eight bytes, read as a signed
        // two's-complement number, positive.
        serial[0] &= 0x7F;
        // The issue day is today as yyyyMMdd; moving the calendar one year on gives the expiry
        // day, the same month and day a year later.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String issued = day.format(calendar.getTime());
        calendar.add(Calendar.YEAR, 1);
        // Each of the eight bytes becomes two upper-case hex digits, so the serial is always 16
        // characters.
        StringBuilder hex = new StringBuilder();
        for (byte b : serial) {
            hex.append(String.format(Locale.US, "%02X", b));
        }
        // commit writes synchronously, so the find that follows already sees these values; the
        // private key is kept as its encoded bytes in Base64 without line breaks.
        store(context).edit()
                .putString(key(product, user, "serial"), hex.toString())
                .putString(key(product, user, "issuer"), "CN=" + product + " CA")
                .putString(key(product, user, "subject"), "CN=" + user)
                .putString(key(product, user, "type"), "1")
                .putString(key(product, user, "caId"), product + "CA")
                .putString(key(product, user, "date"), issued)
                .putString(key(product, user, "expiry"), day.format(calendar.getTime()))
                .putString(key(product, user, "key"), Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                .commit();
        return find(context, product, user);
    }

    /** Removes a user's certificate from the device. */
    public static void delete(Context context, String product, String user) {
        SharedPreferences.Editor editor = store(context).edit();
        // The ten fields include lastSign, which only sign writes, so a later find or sign for
        // this user finds nothing.
        for (String field : new String[] {"serial", "issuer", "subject", "type", "caId", "date", "expiry", "key", "used", "lastSign"}) {
            editor.remove(key(product, user, field));
        }
        editor.commit();
    }

    /** The user's certificate, or null when none is installed or it has expired. */
    public static AuctionSession find(Context context, String product, String user) {
        SharedPreferences prefs = store(context);
        String serial = prefs.getString(key(product, user, "serial"), null);
        // A certificate needs both the serial and the stored key; either one missing makes it
        // absent.
        if (serial == null || prefs.getString(key(product, user, "key"), null) == null) {
            return null;
        }
        AuctionSession record = new AuctionSession();
        record.serial = serial;
        record.issuer = prefs.getString(key(product, user, "issuer"), "");
        record.subject = prefs.getString(key(product, user, "subject"), "");
        record.type = prefs.getString(key(product, user, "type"), "");
        record.caId = prefs.getString(key(product, user, "caId"), "");
        record.certDate = prefs.getString(key(product, user, "date"), "");
        record.expiryDate = prefs.getString(key(product, user, "expiry"), "");
        // Comparing yyyyMMdd strings orders them as days because the width is fixed; an expiry
        // equal to today still passes, and an empty expiry never expires.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
        if (record.expiryDate.length() > 0 && record.expiryDate.compareTo(today) < 0) {
            return null;
        }
        return record;
    }

    public static boolean hasCertificate(Context context, String product, String user) {
        return find(context, product, user) != null;
    }

    public static boolean hasCertificate(Context context, ACCInfo accInfo, String user) {
        return hasCertificate(context, accInfo.getTPProdID(), user);
    }

    /** The certificate is on the device (the names the order and login pages ask by). */
    public static boolean isInstalled(Context context, String product, String user) {
        return hasCertificate(context, product, user);
    }

    public static boolean isRequired(Context context, String product, String user) {
        return hasCertificate(context, product, user);
    }

    /** The certificate of an account of the current product (the fingerprint order check). */
    public static boolean check(Context context, String accountKey, String birthday) {
        return hasCertificate(context, ACCInfo.getInstance().getTPProdID(), accountKey);
    }

    public static String getSerial(Context context, String product, String user) {
        CertRecord record = find(context, product, user);
        return record == null ? "" : record.serial;
    }

    public static String getCertSerial(Context context, String product, String user) {
        return getSerial(context, product, user);
    }

    public static String getCertificateNo(Context context, String product, String user) {
        return getSerial(context, product, user);
    }

    public static String getIssuer(Context context, String product, String user) {
        CertRecord record = find(context, product, user);
        return record == null ? "" : record.issuer;
    }

    /** The certificate's subject name. */
    public static String getCertName(Context context, String product, String user) {
        CertRecord record = find(context, product, user);
        return record == null ? "" : record.subject;
    }

    public static String getCertInfo(Context context, String product, String user) {
        return getCertName(context, product, user);
    }

    /**
     * Signs the text with the user's certificate. With attach set the signed text travels with the
     * signature ("signature,text", both Base64); else the signature alone.
     */
    public static String sign(Context context, String product, String user, String text, boolean attach) throws SignCAException {
        // A null text signs an empty byte array; other text is signed as its UTF-8 bytes.
        return sign(context, product, user, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8), attach);
    }

    public static String sign(Context context, String product, String user, String text) throws SignCAException {
        return sign(context, product, user, text, false);
    }

    public static String signPlain(Context context, String product, String user, String text) throws SignCAException {
        return sign(context, product, user, text, false);
    }

    public static String signWithMode(Context context, String product, String user, String text, boolean attach) throws SignCAException {
        return sign(context, product, user, text, attach);
    }

    /** Signs the bytes that the hex text stands for. */
    public static String signData(Context context, String product, String user, String hex) throws SignCAException {
        return sign(context, product, user, fromHex(hex), false);
    }

    public static String signPayload(Context context, String product, String user, String hex, boolean attach) throws SignCAException {
        return sign(context, product, user, fromHex(hex), attach);
    }

    private static String sign(Context context, String product, String user, byte[] data, boolean attach) throws SignCAException {
        // Checking through find first means an expired or missing certificate throws here rather
        // than signing with a stored key.
        if (find(context, product, user) == null) {
            throw new SignCAException("no certificate of " + user);
        }
        try {
            // The stored Base64 is decoded back into the encoded key bytes and rebuilt as an RSA
            // private key; malformed Base64 raises IllegalArgumentException, which the catch below
            // turns into SignCAException.
            byte[] encoded = Base64.decode(store(context).getString(key(product, user, "key"), ""), Base64.NO_WRAP);
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(data);
            String signed = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            // With attach the result is "signature,data", both Base64, so a receiver can check the
            // signature against the data it carries.
            if (attach) {
                signed = signed + "," + Base64.encodeToString(data, Base64.NO_WRAP);
            }
            // apply writes in the background; the returned signature does not wait for lastSign to
            // reach disk.
            store(context).edit().putString(key(product, user, "lastSign"), signed).apply();
            return signed;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SignCAException("signing failed", e);
        }
    }

    private static byte[] fromHex(String hex) throws SignCAException {
        // Null or odd-length text is refused; an empty string gives an empty array, so an empty
        // message is signed.
        if (hex == null || hex.length() % 2 != 0) {
            throw new SignCAException("not hex text");
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit accepts both cases and returns -1 for any other character, which is
            // refused below; "0aFF" gives 0x0A, 0xFF.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new SignCAException("not hex text");
            }
            data[i] = (byte) ((hi << 4) | lo);
        }
        return data;
    }

    /** The store's settings (TradeRecordUtils keeps its marks beside the certificates). */
    public static SharedPreferences preferences(Context context) {
        // The same ca_store file as the certificates, so keys other code writes here sit beside
        // the product_user.field entries.
        return store(context);
    }
}
