/*
 * Checks the signing flow for one user in a Robolectric application and the day's order counter.
 * The steps run in a fixed order: signing fails, then install, then lookups, then signing, then
 * delete. The order test expects its counter to start at one, so it relies on no record carrying
 * over from the certificate test.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.drateto.securities.utility.SignCAException;

import helper.TradeRecordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The certificates on the device: none signs nothing; an installed one signs for its user only, until deleted. */
@RunWith(RobolectricTestRunner.class)
public class CertificateCheckerTest {

    @Test
    public void anInstalledCertificateSignsForItsUserUntilDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // Signing before any install must throw SignCAException. The catch takes only that
            // type, so any other exception still fails the test.
            CertificateChecker.sign(context, "P1", "A123", "order", false);
            fail("signed without a certificate");
        } catch (SignCAException expected) {
            // no certificate yet
        }
        // Only a non-null return is required of install; what it returns is not inspected.
        assertNotNull(CertificateChecker.install(context, "P1", "A123"));
        assertTrue(CertificateChecker.hasCertificate(context, "P1", "A123"));
        // Same first argument but another account, so the certificate must not show up for B456.
        assertFalse(CertificateChecker.hasCertificate(context, "P1", "B456"));
        // The serial is checked only by its length of 16 characters, never by its value.
        assertEquals(16, CertificateChecker.getSerial(context, "P1", "A123").length());
        // The name is expected as "CN=" followed by the account.
        assertEquals("CN=A123", CertificateChecker.getCertName(context, "P1", "A123"));

        String plain = CertificateChecker.sign(context, "P1", "A123", "order", false);
        assertFalse(plain.isEmpty());
        // With the last flag true, the result must begin with the plain signature and a comma, so
        // the flag adds text after that signature.
        assertTrue(CertificateChecker.sign(context, "P1", "A123", "order", true).startsWith(plain + ","));
        // signData takes its input as hex and must give the same signature as the text call above.
        assertEquals(plain, CertificateChecker.signData(context, "P1", "A123", "6f72646572"));
        try {
            // Three hex digits cannot make whole bytes, so this odd length must be refused with
            // SignCAException.
            CertificateChecker.signData(context, "P1", "A123", "6f7");
            fail("signed text that is no hex");
        } catch (SignCAException expected) {
            // odd length
        }

        CertificateChecker.delete(context, "P1", "A123");
        // After delete, the certificate is gone and getCertType gives an empty string rather than
        // null.
        assertFalse(CertificateChecker.isInstalled(context, "P1", "A123"));
        assertEquals("", TradeRecordUtils.getCertType(context, "P1", "A123"));
    }

    @Test
    public void orderRecordsCountTheAccountsOrdersOfTheDay() {
        Context context = RuntimeEnvironment.getApplication();
        // Each getTradeRecord call counts one more order for APP/9801, so the first ends in |1 and
        // the second in |2.
        assertTrue(TradeRecordUtils.getTradeRecord(context, "APP", "9801").endsWith("|1"));
        assertTrue(TradeRecordUtils.getTradeRecord(context, "APP", "9801").endsWith("|2"));
        // buildRecord begins with app|account| and counts as well: its second call for 9802 ends
        // in |2.
        assertTrue(TradeRecordUtils.buildRecord(context, "APP", "9802").startsWith("APP|9802|"));
        assertTrue(TradeRecordUtils.buildRecord(context, "APP", "9802").endsWith("|2"));
    }
}
