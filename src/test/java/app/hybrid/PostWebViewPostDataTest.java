/*
 * Checks what PostDataBuilder produces for PostWebViewFragment pages. Each test starts from a
 * reset process with one user and a cipher key made of KEY twice, so the test's decrypt can undo
 * the builder's AES. A page is opened in a test host activity, and its post data is split apart,
 * decrypted and compared. The notification case calls the builder directly against a preference
 * store.
 */
package app.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Base64;

import app.plugin.EmptyFragmentProvider;
import app.plugin.ServiceLocator;

import com.drateto.function.FragmentLauncher;
import com.drateto.function.IdRes2;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.function.StockDetailFromStandInTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import start.FreshProcess;
import storage.PreferenceStore;

/** A web page opened with a transaction id is posted the sign-in data that PostDataBuilder builds for it. */
@RunWith(RobolectricTestRunner.class)
public class PostWebViewPostDataTest {
    // one text as both the key and the IV, so that the test doesn't depend on which of the two comes first
    private static final String KEY = "0123456789abcdef";
    private UserInfo user;

    @Before
    public void loggedIn() {
        FreshProcess.reset(); // no user an earlier test class logged in
        TPParameters.resetAll();
        // Stores "key,iv" Base64-encoded, as the builder reads CipherKey.
        TPParameters.getInstance().put("CipherKey", b64(KEY + "," + KEY));
        user = new UserInfo("A123456789", "Test");
        user.setIp("10.1.2.3");
        UserGroup.getInstance().add(user);
        // what the main activity sets up (MainMenuHandler) and the pages report their resume to
        ServiceLocator.fragmentProvider = new EmptyFragmentProvider();
    }

    @Test
    public void riskAssessmentPageIsPostedTheEncryptedSignIn() throws Exception {
        // the page bundle of MyDrateto.dispatchFunction("FBSKYC")
        Bundle config = new Bundle();
        config.putString("FUTURE_NAME", "FBSKYC");
        config.putString("TXID", "KYC_O_01");
        config.putString("PLATFORM", "W04");
        config.putString("TITLE", "risk");
        PostWebViewFragment page = open(config);

        String post = page.getPostData();
        // The post is a fixed prefix containing the TXID, then a time, then "&data=" with the
        // URL-encoded cipher text.
        String prefix = "profile=FBS_a_KYC_O_01_";
        assertTrue(post, post.startsWith(prefix) && post.contains("&data="));
        // The time lies between the prefix and "&data="; it is fed back into the checksum below.
        String time = post.substring(prefix.length(), post.indexOf("&data="));
        // The six characters of "&data=" are skipped, then URL decoding restores the Base64 before
        // decrypting.
        JSONObject data = new JSONObject(decrypt(URLDecoder.decode(post.substring(post.indexOf("&data=") + 6), "UTF-8")));
        assertEquals("A123456789", data.getString("uid"));
        assertEquals("10.1.2.3", data.getString("ip"));
        assertEquals("W04", data.getString("platform"));
        // The checksum is upper-case hex MD5 of uid, "a", IP, time, a fixed text, platform and
        // key, joined without separators in that order.
        assertEquals(md5("A123456789" + "a" + "10.1.2.3" + time + "FubonMobileCA" + "W04" + KEY), data.getString("checksum"));
    }

    @Test
    public void pagesWithoutAKnownTransactionArePostedNothing() {
        Bundle config = new Bundle();
        config.putString("FUTURE_NAME", "FBSNEWS");
        assertEquals("", open(config).getPostData());
        config.putString("TXID", "NOSUCH");
        // An unknown TXID, like a missing one, yields an empty string rather than null.
        assertEquals("", open(config).getPostData());
    }

    @Test
    public void notificationPostDataIsSentOnceWithTheDailyCode() throws Exception {
        // KeyData: key, IV, prefix of the day's A0 code
        TPParameters.getInstance().put("KeyData", KEY + "," + KEY + ",mc");
        PreferenceStore settings = new PreferenceStore(RuntimeEnvironment.getApplication());
        settings.load();
        // Stored URL-encoded; the first build decodes it to "u=1" and puts it in front.
        settings.putString("FBSMC_POSTDATA", "u%3D1");
        Bundle config = new Bundle();
        config.putString("TXID", "FBSMC");
        config.putString("PLATFORM", "a");

        String first = new PostDataBuilder().buildPostData(Robolectric.buildActivity(StockDetailFromStandInTest.Main.class).get(), settings, config);
        assertTrue(first, first.startsWith("u=1&A0="));
        // A0 is the URL-decoded text between "A0=" and "&A1=", and A1 carries the day.
        String a0 = URLDecoder.decode(first.substring(first.indexOf("A0=") + 3, first.indexOf("&A1=")), "UTF-8");
        String day = first.substring(first.indexOf("&A1=") + 4, first.indexOf("&A2="));
        // A0 is the prefix plus the day, upper-cased and encrypted with the KeyData key and IV.
        assertEquals(("mc" + day).toUpperCase(), decrypt(a0));
        // The stored post data is cleared after it is used, so it is sent once.
        assertEquals("", settings.getString("FBSMC_POSTDATA", ""));

        String again = new PostDataBuilder().buildPostData(Robolectric.buildActivity(StockDetailFromStandInTest.Main.class).get(), settings, config);
        // The second build, with nothing stored, starts with "?A0=" and also carries A3.
        assertTrue(again, again.startsWith("?A0=") && again.contains("&A3="));
    }

    /**
     * Wraps the config the way the event manager expects (FunctionType, FunctionEvent, Config) and
     * launches the fragment into a fresh host's content frame. It then idles the looper so the
     * page has been created.
     */
    private static PostWebViewFragment open(Bundle config) {
        StockDetailFromStandInTest.Main host = Robolectric.buildActivity(StockDetailFromStandInTest.Main.class).setup().get();
        Bundle page = new Bundle();
        page.putString("FunctionType", "EventManager");
        page.putString("FunctionEvent", "FBS_PostWebView");
        page.putBundle("Config", config);
        PostWebViewFragment fragment = new PostWebViewFragment();
        FragmentLauncher.launch(host, host.getSupportFragmentManager(), IdRes2.content_frame, page, fragment, 0);
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * AES/CBC/PKCS5 with KEY as both key and IV undoes the builder's encryption of the Base64
     * input.
     */
    private static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(KEY.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Masking to 0..255 gives each byte exactly two upper-case digits.
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
