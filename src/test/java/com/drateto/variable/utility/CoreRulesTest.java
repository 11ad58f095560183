/*
 * Checks the shared rules the screens rely on. It covers how prices, volumes and fractions are
 * formatted, and which tick a price on a band edge gets in each direction. It also covers how a
 * downloaded settings file overrides the shipped one once the cache is cleared, that a null answer
 * passes through decompress, that stores opened under one name share values, and that the cipher
 * round-trips bytes. ConfigLoader.clear brackets the settings test so cached properties do not
 * leak between loads.
 */
package com.drateto.variable.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.drateto.securities.utility.TickInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import crypto.XorCipher;
import storage.PreferenceStore;

/** The shared rules that the quote, order and settings screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * The Robolectric application context; the settings test writes its downloaded file into this
     * context's files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pricesVolumesAndFractionsAreShownAsTheScreensShowThem() {
        // Trailing zeros are dropped from prices: "12.50" gives "12.5" and "100.00" gives "100".
        // The "--" placeholder passes through unchanged.
        assertEquals("12.5", PriceFormatter.format("1", "12.50"));
        assertEquals("100", PriceFormatter.format("1", "100.00"));
        assertEquals("--", PriceFormatter.format("1", "--"));
        assertEquals("9999", PriceFormatter.formatVolume(context, "1", "9999"));
        // Volumes up to 9999 stay as typed. Larger ones take a unit with two decimals and keep a
        // trailing zero, unlike prices: 12345 gives 1.23萬 and 150000000 gives 1.50億.
        assertEquals("1.23萬", PriceFormatter.formatVolume(context, "1", "12345"));
        assertEquals("1.50億", PriceFormatter.formatVolume(context, "1", "150000000"));
        // The decimal part 0.15625 equals 5/32, so with denominator 32 the value prints as "123
        // 5/32".
        assertEquals("123 5/32", PriceFormatter.toFraction(context, "123.15625", "32"));
    }

    @Test
    public void aPriceOnABandEdgeTakesTheBandOfItsDirection() {
        TickInfoUtil.initialize();
        TickInfoUtil ticks = TickInfoUtil.getInstance();
        // A price of 10 sits on a band edge. Moving up it takes the upper band's 0.05 tick; moving
        // down it takes the lower band's 0.01. A price of 250 moving up gets 0.5, and an
        // unparseable price gives null.
        assertEquals("0.05", ticks.getDirectionalTick("01", null, "10", true).tick);
        assertEquals("0.01", ticks.getDirectionalTick("01", null, "10", false).tick);
        assertEquals("0.5", ticks.getDirectionalTick("01", null, "250", true).tick);
        assertNull(ticks.getDirectionalTick("01", null, "abc", true));
    }

    @Test
    public void aDownloadedSettingsFileOverridesTheShippedOne() throws Exception {
        // Clears first so this test does not reuse properties cached by an earlier load.
        ConfigLoader.clear();
        assertEquals("Y", ConfigLoader.load(context).getProperty("FULL_MODE"));
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "config.properties"))) {
            out.write("FULL_MODE=N\n".getBytes(StandardCharsets.UTF_8));
        }
        // The file just written is not seen yet: load keeps returning the cached properties until
        // clear is called.
        assertEquals("Y", ConfigLoader.load(context).getProperty("FULL_MODE"));
        ConfigLoader.clear();
        // After clear, the downloaded file's N wins. A key the file lacks, such as OK, still comes
        // from the shipped settings.
        assertEquals("N", ConfigLoader.load(context).getProperty("FULL_MODE"));
        assertEquals("確定", ConfigLoader.load(context).getProperty("OK"));
        ConfigLoader.clear();
    }

    /** An answer with no data (an empty or missing one) is passed back as it is, as one not compressed is. */
    @Test
    public void anAnswerWithNoDataIsPassedBackAsItIs() {
        assertNull(ConfigLoader.decompress(null));
    }

    @Test
    public void storedSettingsAndCipheredBytesComeBack() {
        // Two stores opened under the same name see each other's values. open() with no name
        // switches to a store that lacks the key, so it returns the default null.
        PreferenceStore first = new PreferenceStore(context);
        first.open("session");
        first.putString("account", "9801-1234567");
        PreferenceStore second = new PreferenceStore(context);
        second.open("session");
        assertEquals("9801-1234567", second.getString("account", null));
        second.open();
        assertNull(second.getString("account", null));

        XorCipher.initialize(context);
        byte[] data = "W7005|A123".getBytes(StandardCharsets.UTF_8);
        byte[] key = "k3y".getBytes(StandardCharsets.UTF_8);
        // Encrypting and then decrypting with the same key and offset 0 gives back the original
        // bytes.
        assertArrayEquals(data, XorCipher.decrypt(XorCipher.encrypt(key, data, 0), key, 0));
    }
}
