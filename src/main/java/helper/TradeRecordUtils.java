package helper;

import android.content.Context;
import android.content.SharedPreferences;

import model.AuctionSession;

import support.CertificateChecker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The records kept beside the users' certificates (support.CertificateChecker's store): the
 * certificate's type and CA id, its last use and last signature, and the order records that go with
 * each order (source, account, time and the account's order number of the day).
 */
public class TradeRecordUtils {

    /** The user's certificate as the signing pages read it, or null when there is none. */
    public static AuctionSession findAuctionSession(Context context, String product, String user) {
        return CertificateChecker.find(context, product, user);
    }

    public static String getCertType(Context context, String product, String user) {
        AuctionSession record = CertificateChecker.find(context, product, user);
        return record == null ? "" : record.type;
    }

    public static String getCAType(Context context, String product, String user) {
        return getCertType(context, product, user);
    }

    public static String getCaId(Context context, String product, String user) {
        AuctionSession record = CertificateChecker.find(context, product, user);
        return record == null ? "" : record.caId;
    }

    /** Marks the certificate as used now (before a signing). */
    public static void markCertUsed(Context context, String product, String user) {
        CertificateChecker.preferences(context).edit()
                .putLong(CertificateChecker.key(product, user, "used"), System.currentTimeMillis()).apply();
    }

    public static void prepareSign(Context context, String product, String user) {
        markCertUsed(context, product, user);
    }

    /** Forgets the last signature made with the user's certificate. */
    public static void clearRecord(Context context, String product, String user) {
        CertificateChecker.preferences(context).edit()
                .remove(CertificateChecker.key(product, user, "lastSign")).apply();
    }

    /**
     * The record of an order: "source|account|yyyyMMddHHmmss|n", n counting the account's orders
     * of the day from 1.
     */
    public static String getTradeRecord(Context context, String source, String account) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        SharedPreferences prefs = CertificateChecker.preferences(context);
        String dayKey = "order." + account + ".day";
        String countKey = "order." + account + ".count";
        int count = day.equals(prefs.getString(dayKey, "")) ? prefs.getInt(countKey, 0) + 1 : 1;
        prefs.edit().putString(dayKey, day).putInt(countKey, count).apply();
        return source + "|" + account + "|" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now) + "|" + count;
    }

    public static String buildRecord(Context context, String source, String account) {
        return getTradeRecord(context, source, account);
    }
}
