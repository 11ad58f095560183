/*
 * Hosts a web dashboard in a WebView and runs the eDDA signing flow that the page starts. onCreate
 * builds the dashboard URL and query from the first user, and onCreateView loads it with an EC-Key
 * header. A page call to onSendEddaTelegram fills the EDDA.html template, and a worker thread
 * requests PDF sign values. signCallback then hands the token and page to the handler, whose case
 * 3 signs a fixed-width payload and starts bindTask; pdfCallback saves the returned PDF. The
 * eddaData, html, branchId, bankAccount and params fields carry state between these steps, and
 * failures go back to the page through showSignError or to an alert.
 */
package com.pellaza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.net.ConnectionListener;
import net.HttpExecutor;
import app.net.HttpRequest;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseListener;
import app.net.TelegramResponse;

import com.fubon.securities.fbcode;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.SignCAException;
import com.drateto.securities.utility.TPParameters;
import com.drateto.widget.DratetoWebView;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.account.BaseTradeFragment;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;

import launcher.FunctionLauncher;
import codec.ByteCodec;
import codec.ByteConverter;
import model.AuctionSession;
import listener.PostCallback;
import listener.ResultCallback;
import toast.DialogUtil;
import support.CertificateChecker;
import support.CertificateUtils;
import util.Logger;
import util.NetworkUtils;
import helper.TradeRecordUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the web view through setTpCommandAction, so page commands arrive on these
 * PostCallback methods; only onShowMessage, onSendEddaTelegram and onSendScanTelegram act on them.
 */
public class FinanceTrustFragment extends BaseTradeFragment implements PostCallback {
    ProgressBar progressBar;
    String url;
    String domain;
    String queryString;
    DratetoWebView webView;
    UserInfo userInfo;
    /**
     * The raw &-separated key=value body from the last onSendEddaTelegram call; showSignError
     * parses it again to build the error URL.
     */
    String eddaData;
    /**
     * The text before the first '-' of the Account value, set in startEddaFlow and sent both
     * padded in the signed payload and as BranchID.
     */
    String branchId;
    /**
     * The text after the first '-' of BANKACNO; it keeps its earlier value when BANKACNO has no
     * '-'. handleSignResult left-pads it to 14 digits.
     */
    String bankAccount;
    /**
     * The EDDA template after placeholder replacement, written in startEddaFlow and read by
     * pdfSignTask on its own thread.
     */
    String html;
    /**
     * Form fields for the SignAndBind request: handleSignResult writes the single input key and
     * bindTask reads it. requestPdfSign builds its own local table instead.
     */
    Hashtable<String, String> params = new Hashtable<>();

    public boolean fileExists(String filename) {
        // Any exception during the check counts as the file being absent, so callers only ever get
        // a boolean.
        try {
            File file = new File(filename);
            if (!file.exists()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = UserGroup.getInstance().getUserInfo(0);
        domain = functionProperties.getProperty("FMT_DOMAIN", "advisor.example");
        // The default URL is built from domain, so setting FMT_DOMAIN alone moves the default
        // host, while a configured FMT_URL replaces the whole address.
        url = functionProperties.getProperty("FMT_URL", "https://" + domain + "/FTRAdvisors/FTR_Dashboard.aspx");
        // Only the ID number is encoded; the IP goes in as given. onCreateView joins this to url
        // with '?'.
        queryString = "id=" + fbcode.encode(userInfo.getIdNo()) + "&source=a&ip=" + userInfo.getIp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        actionBar = setupActionBar(inflater, container, arguments.getString("HeaderName", "理財悍將 2.0"));

        View layout = inflater.inflate(R.layout.finance_trust_manager_layout, container, false);
        webView = (DratetoWebView) layout.findViewById(R.id.webview);
        webView.setWebChromeClient(new TrustWebChromeClient());
        webView.setTpCommandAction(this);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress);

        Map<String, String> headers = new HashMap<>();
        String offsetHex = NetworkUtils.formatOffset(NetworkManager.getInstance().timeOffset);
        // substring(2) drops the first two characters of the formatted time offset, so
        // formatOffset must return at least two characters. The ID and the remaining offset are
        // then joined with a comma and encoded.
        headers.put("EC-Key", fbcode.encode(userInfo.getIdNo() + "," + offsetHex.substring(2)));
        String urlWithQuery = url + "?" + queryString;
        Logger.log("url=" + urlWithQuery);
        webView.loadUrl(urlWithQuery, headers);

        return layout;
    }

    /**
     * Installs the shared action-bar layout with the given title and a Close label on the left
     * button, which acts as back. The right button is hidden with INVISIBLE, so it keeps its space
     * in the layout.
     */
    private ActionBar setupActionBar(LayoutInflater inflater, ViewGroup container, String title) {
        View actionBarView = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        ((TextView) actionBarView.findViewWithTag("Text")).setText(title);
        ((Button) actionBarView.findViewWithTag("BtnLeft")).setText(appProperties.getProperty("CLOSE", "關閉"));
        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.onBackPressed();
            }
        });
        actionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
        getActionBar().show();
        return getActionBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history and leaves the fragment only when there
        // is none; returning true consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                hostActivity.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onShowMessage(final String content) {
        DialogUtil.showMessage(getActivity(), content).show();
    }

    @Override
    public void onFunction(com.drateto.securities.accounts.FunctionMenu.Section.Function function) {

    }

    @Override
    public void onReceiveMessage(String msg) {

    }

    /**
     * Formats each byte as two lowercase hex digits. For a Byte, %02x formats the unsigned value,
     * so (byte)0xAB gives "ab", and a 32-byte SHA-256 digest gives 64 characters.
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Picks the CA mode from the CA type stored for the product and ID. TWCA sets mode 0 and
     * returns the certificate path; any other type sets mode 2, marks the type F and returns "".
     * These settings live in shared singletons and affect later signing. An exception, including a
     * null CA type, is only printed and yields the empty path.
     */
    private String selectSignCertificate(Context context, UserInfo user) {
        String certificatePath = "";
        ACCInfo accInfo = ACCInfo.getInstance();
        String caType = CertificateUtils.getCaType(context, accInfo.getTPProdID(), user.getIdNo());
        try {
            if (caType.equals("TWCA")) {
                TPParameters.getInstance().setCaMode(0);
                UserGroup.getInstance().getCurrentUser().setCaType("TWCA");
                certificatePath = CertificateUtils.getCertificatePath(context, accInfo.getTPProdID(), user.getIdNo());
            } else {
                TPParameters.getInstance().setCaMode(2);
                UserGroup.getInstance().getCurrentUser().setCaType("FSCA");
                ACCInfo.getInstance().setCaType("F");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return certificatePath;
    }

    /**
     * Runs requestPdfSign from a worker thread, so the request and its hashing start off the
     * caller's thread. A failure is only printed, and the flow stops without any message.
     */
    final Runnable pdfSignTask = new Runnable() {
        @Override
        public void run() {
            try {
                requestPdfSign(html);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the SignAndBind request from a worker thread. handleSignResult fills the params field
     * before starting it.
     */
    final Runnable bindTask = new Runnable() {
        @Override
        public void run() {
            sendBindRequest();
        }
    };

    /**
     * Right-aligns s in n characters by filling the front with padChar, and returns s unchanged
     * when it is already n or longer. For example, padLeft("12345", 8, '0') copies the five
     * characters to offset 3 and gives "00012345".
     */
    public static String padLeft(String s, int n, char padChar) {
        int addNum = n - s.length();
        if (addNum <= 0) {
            return s;
        }
        char[] chars = new char[n];
        char[] mainChars = s.toCharArray();
        System.arraycopy(mainChars, 0, chars, addNum, s.length());
        for (int i = 0; i < addNum; i++) {
            chars[i] = padChar;
        }
        return new String(chars);
    }

    /** The form body of the parameters: name=value pairs, URL-encoded, joined by "&". */
    private static String formEncode(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            // Pairs follow the map's iteration order. Each caller here passes only the single
            // input entry.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this branch turns an impossible
            // checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    /**
     * Left-justifies str in at least len characters with trailing spaces, so padRight("abc", 5)
     * gives "abc  ". Longer strings are not cut.
     */
    private String padRight(String str, int len) {
        return String.format("%1$-" + len + "s", str);
    }

    /**
     * Posts the form-encoded params field to the URL named SignAndBind with pdfCallback as
     * listener, then passes the URL and params to the host activity through sendSignTelegram.
     */
    private void sendBindRequest() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.url = TPParameters.getInstance().getUrlByName("SignAndBind");
        httpRequest.params = formEncode(params);
        httpRequest.listener = pdfCallback;
        httpRequest.headers = new String[1][2];
        httpRequest.headers[0][0] = "Content-Type";
        httpRequest.headers[0][1] = "application/x-www-form-urlencoded;charset=UTF-8";
        httpRequest.method = 0;
        httpRequest.mode = 2;
        new HttpExecutor(httpRequest).run();
        ((MyDrateto) hostActivity).sendSignTelegram(httpRequest.url + "?" + params, "");
    }

    /**
     * Builds the input JSON for GetQRPdfSignValue. The filled HTML becomes page 1, and Pwd is the
     * hex SHA-256 of the timestamp followed by a fixed suffix. The same timestamp string also goes
     * out as ApplyDate.
     */
    private void requestPdfSign(String html) throws UnsupportedEncodingException, NoSuchAlgorithmException, JSONException {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.url = TPParameters.getInstance().getUrlByName("GetQRPdfSignValue");
        UserInfo userInfo = UserGroup.getInstance().getUserInfo(0);
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());

        JSONArray PageContents = new JSONArray();
        JSONObject content = new JSONObject();
        String encodeHtml = URLEncoder.encode(html, "UTF-8");
        // URLEncoder writes a space as '+', so "a b" becomes "a+b" and then "a%20b". A literal '+'
        // is already %2B, so only spaces change.
        encodeHtml = encodeHtml.replaceAll("\\+", "%20");
        content.put("PageNo", "1");
        content.put("PageContent", encodeHtml);
        PageContents.put(content);

        String SHA_256_Source = date + "YOUR_PWD_SUFFIX";
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(SHA_256_Source.getBytes("UTF-8"));
        String SHA_256_Result = toHex(hash);

        Hashtable<String, String> params = new Hashtable<>();
        JSONObject param = new JSONObject();
        param.put("Pwd", SHA_256_Result);
        param.put("ApplyDate", date);
        param.put("IDNo", userInfo.getIdNo());
        param.put("Source", "a");
        param.put("PageContents", PageContents);
        params.put("input", param.toString());

        httpRequest.params = formEncode(params);
        httpRequest.listener = signCallback;
        httpRequest.headers = new String[1][2];
        httpRequest.headers[0][0] = "Content-Type";
        httpRequest.headers[0][1] = "application/x-www-form-urlencoded;charset=UTF-8";
        httpRequest.method = 0;
        httpRequest.mode = 2;
        new HttpExecutor(httpRequest).run();
        ((MyDrateto) hostActivity).sendSignTelegram(httpRequest.url + "?" + params, "");
    }

    /**
     * For RetCode 0000, collects the token and the signed pages into a list and posts it as what
     * 3, so handleSignResult runs on the handler's thread. Other codes go to showSignError, empty
     * bodies are ignored, and JSON errors are only printed.
     */
    private ResponseListener signCallback = new ResponseListener() {
        @Override
        public void onRecord(Record record) {
            if (!TextUtils.isEmpty(record.value)) {
                try {
                    JSONObject obj = new JSONObject(record.value);

                    String status = obj.optString("RetCode");
                    String msg = obj.optString("RetMsg");
                    ArrayList<String> list = new ArrayList<>();
                    if (status.equals("0000")) {
                        list.add(obj.optString("Token"));
                        JSONArray SignValues = obj.getJSONArray("SignValues");
                        for (int i = 0; i < SignValues.length(); i++) {
                            JSONObject item = SignValues.getJSONObject(i);
                            // The page is inserted at the index given by its PageNo. Page 1 lands
                            // right after the token at index 1, which is where handleSignResult
                            // reads it.
                            list.add(item.optInt("PageNo"), item.optString("PageContent"));
                        }
                        Message message = new Message();
                        message.obj = list;
                        message.what = 3;
                        handler.sendMessage(message);
                    } else {
                        showSignError(status, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            // Transport errors become a what 1 message, which the handler shows as an alert with
            // the code and text.
            handler.sendMessage(handler.obtainMessage(1, "發送電文失敗:" + errorCode + ";" + message));
        }
    };

    /**
     * On RetCode 0000, decodes PDFData with ByteCodec and saves the bytes through ByteConverter
     * under FBSSingPDF. Other codes report back through showSignError, as in signCallback.
     */
    private ResponseListener pdfCallback = new ResponseListener() {
        @Override
        public void onRecord(Record record) {
            if (!TextUtils.isEmpty(record.value)) {
                try {
                    JSONObject obj = new JSONObject(record.value);

                    String status = obj.optString("RetCode");
                    String msg = obj.optString("RetMsg");
                    ArrayList<String> list = new ArrayList<>();
                    if (status.equals("0000")) {
                        byte[] bytes = ByteCodec.decode(obj.optString("PDFData").getBytes());
                        ByteConverter.saveFile(hostActivity, "FBSSingPDF", bytes);
                    } else {
                        showSignError(status, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            handler.sendMessage(handler.obtainMessage(1, "發送電文失敗:" + errorCode + ";" + message));
        }
    };

    private void showSignError(final String status, final String msg) {
        String[] dataList = eddaData.split("&");
        List<String> list = Arrays.asList(dataList);
        for (String str : list) {
            String[] keyValue = str.split("=");
            if (keyValue.length > 0) {
                if (keyValue[0].equals("Account")) {
                    if (keyValue.length > 1)
                        dataList[0] += keyValue[0] + "=" + keyValue[1] + "&";
                } else if (keyValue[0].equals("id")) {
                    if (keyValue.length > 1)
                        dataList[0] += keyValue[0] + "=" + keyValue[1] + "&";
                } else if (keyValue[0].equals("ip")) {
                    if (keyValue.length > 1)
                        dataList[0] += keyValue[0] + "=" + keyValue[1] + "&";
                } else if (keyValue[0].equals("source")) {
                    if (keyValue.length > 1)
                        dataList[0] += keyValue[0] + "=" + keyValue[1] + "&";
                } else if (str.contains("eDDASend")) {
                    dataList[0] = dataList[0].replace("eDDASend", "");
                }
            }
        }
        dataList[0] += "eDDAStatus" + "=" + status + "&";
        dataList[0] += "eDDAMsg" + "=" + msg;

        final String finalUrl = dataList[0];
        // WebView calls must run on its UI thread, and this method is reached from the response
        // listeners, so the load is posted.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(finalUrl);
            }
        });
    }


    private void handleSignResult(ArrayList<String> list) throws SignCAException, UnsupportedEncodingException, NoSuchAlgorithmException, JSONException {
        // Proceeds only when the list holds at least the token and one signed page and a
        // certificate exists for the group and ID; otherwise it shows the missing-certificate
        // alert.
        if (list != null && list.size() > 1 && CertificateChecker.hasCertificate(hostActivity, AppSettings.getGroupCode(), userInfo.getIdNo())) {
            UserInfo userInfo = UserGroup.getInstance().getUserInfo(0);
            String date = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());

            JSONArray PageContents = new JSONArray();
            JSONObject content = new JSONObject();
            // The returned page value is signed as the hex of its UTF-16LE bytes, then URL-encoded
            // as the PdfSignContents page 1.
            String cert = CertificateChecker.signData(hostActivity, AppSettings.getGroupCode(), userInfo.getIdNo(), ByteConverter.toHexString(list.get(1).getBytes("UTF-16LE")));
            String encodeCert = URLEncoder.encode(cert, "UTF-8");
            content.put("PageNo", "1");
            content.put("PageContent", encodeCert);
            PageContents.put(content);

            // Here Pwd hashes the returned token plus the same suffix, and getBytes() uses the
            // platform default charset.
            String SHA_256_Source = list.get(0) + "YOUR_PWD_SUFFIX";
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(SHA_256_Source.getBytes());
            String SHA_256_Result = toHex(hash);

            final String certNo = CertificateChecker.getCertificateNo(hostActivity, AppSettings.getGroupCode(), userInfo.getIdNo());
            // An empty certificate number stops the flow with the alert before anything is sent.
            if (TextUtils.isEmpty(certNo)) {
                handler.sendMessage(handler.obtainMessage(1, "缺少憑證，請先申請憑證。"));
                return;
            }
            // Certification carries the URL-encoded path from selectSignCertificate, which also
            // switches the shared CA mode; for non-TWCA types the path is empty.
            String certBase64 = URLEncoder.encode(selectSignCertificate(hostActivity, UserGroup.getInstance().getCurrentUser()), "UTF-8");
            // Fixed-width payload signed for the bank's eDDA authorisation
            String txCode = "22957301";
            String certSn = padRight(txCode, 10);
            String typeID = padRight(txCode, 10);
            String idNum = "919";
            String paddedBankAccount = padLeft(bankAccount, 14, '0');
            String paddedBranchId = padRight(branchId, 20);
            String endu = "A";
            String applyDate = date;
            // When no field overflows, the payload is 72 characters: a 14-character timestamp, two
            // 10-character fields, 3, 20 and 14 characters for the code, branch and account, and a
            // 1-character flag. It is signed as the hex of its UTF-16LE bytes.
            String eddaPK = applyDate + certSn + typeID + idNum + paddedBranchId + paddedBankAccount + endu;
            String tosign = ByteConverter.toHexString(eddaPK.getBytes("UTF-16LE"));

            String bankSignResult = URLEncoder.encode(CertificateChecker.signData(hostActivity, AppSettings.getGroupCode(), userInfo.getIdNo(), tosign), "UTF-8");

            JSONObject param = new JSONObject();
            param.put("Pwd", SHA_256_Result);
            param.put("IDNo", userInfo.getIdNo());
            param.put("Source", "a");
            param.put("Token", list.get(0));
            param.put("Certification", certBase64);
            param.put("PdfSignContents", PageContents);
            param.put("ApplyDate", applyDate);
            param.put("BranchID", branchId);
            param.put("BankID", "012");
            param.put("BankAccount", bankAccount);
            param.put("BankSignContent", bankSignResult);

            // params must hold input before bindTask starts, because sendBindRequest reads the
            // field on the new thread.
            params.put("input", param.toString());
            new Thread(bindTask).start();
        } else {
            handler.sendMessage(handler.obtainMessage(1, "缺少憑證，請先申請憑證。"));
        }
    }

    /**
     * Created with the no-argument constructor, it runs on the looper of the thread that builds
     * the fragment. what 1 shows an alert, 2 shows a long toast for non-empty text, and 3 runs
     * handleSignResult.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String errorMsg = (String) msg.obj;
                    AlertDialog alertDialog = new AlertDialog.Builder(hostActivity)
                            .setTitle("通知")
                            .setMessage(errorMsg)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                    break;

                case 2:
                    String toastMsg = (String) msg.obj;
                    if (!TextUtils.isEmpty(toastMsg)) {
                        Toast.makeText(hostActivity, toastMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 3:
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    try {
                        handleSignResult(list);
                    } catch (JSONException | UnsupportedEncodingException | NoSuchAlgorithmException | SignCAException e) {
                        e.printStackTrace();
                        // A signing failure comes back through the handler as what 1, so the user
                        // sees it as an alert.
                        handler.sendMessage(handler.obtainMessage(1, "簽章失敗:" + e.getMessage()));
                    }
                    break;
            }
        }
    };

    @Override
    public void onSendEddaTelegram(String telegramBody, ResultCallback callback) {
        Logger.log("onSendEddaTelegram == " + telegramBody);
        // eddaData is stored before the flow starts because showSignError parses it again when the
        // server rejects a request.
        eddaData = telegramBody;
        startEddaFlow(eddaData);
    }

    public void startEddaFlow(final String eddaData) {
        // Does nothing unless EDDA.html exists under the app's files directory; the template text
        // itself is loaded through ConfigLoader.readAsset.
        if (fileExists(hostActivity.getFilesDir().getPath() + "/EDDA.html")) {
            byte[] bytes = ConfigLoader.readAsset(hostActivity, "EDDA.html");
            html = new String(bytes);
            UserInfo userInfo = UserGroup.getInstance().getUserInfo(0);
            AuctionSession session = TradeRecordUtils.findAuctionSession(hostActivity, AppSettings.getGroupCode(), UserGroup.getInstance().getCurrentUser().getIdNo());
            // Without an auction session for the group and current ID there is no certificate date
            // for CADATE, so the flow stops with the alert.
            if (session == null) {
                handler.sendMessage(handler.obtainMessage(1, "缺少憑證，請先申請憑證。"));
                return;
            }
            String date = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
            String version = "";
            String signName = "";
            String bankAccount = "";

            // Splits the body into key=value pairs and skips any pair without a value. A value
            // containing '=' keeps only the part before it. For example, BANKACNO=0123-4567890
            // gives the template the whole value and the bankAccount field 4567890, and
            // Account=101-99 sets branchId to 101.
            List<String> list = Arrays.asList(eddaData.split("&"));
            for (String str : list) {
                String[] keyValue = str.split("=");
                if (keyValue.length > 0) {
                    if (keyValue[0].equals("Version")) {
                        if (keyValue.length > 1)
                            version = keyValue[1];
                    } else if (keyValue[0].equals("name")) {
                        if (keyValue.length > 1)
                            signName = keyValue[1];
                    } else if (keyValue[0].equals("BANKACNO")) {
                        if (keyValue.length > 1) {
                            bankAccount = keyValue[1];
                            String[] account = bankAccount.split("-");
                            if (account.length > 1) {
                                this.bankAccount = account[1];
                            }
                        }
                    } else if (keyValue[0].equals("Account")) {
                        if (keyValue.length > 1) {
                            String[] account = keyValue[1].split("-");
                            branchId = account[0];
                        }
                    }
                }
            }
            // Each replace swaps every literal occurrence of its placeholder, and SIGN_BANKACNO
            // receives the full dashed account.
            html = html.replace("SIGN_Version", version);
            html = html.replace("SIGN_NAME", signName);
            html = html.replace("SIGN_ID", userInfo.getIdNo());
            html = html.replace("CASN", CertificateChecker.getCertificateNo(hostActivity, AppSettings.getGroupCode(), UserGroup.getInstance().getCurrentUser().getIdNo()));
            html = html.replace("CADATE", session.certDate);
            html = html.replace("SIGN_DATE", date);
            html = html.replace("SIGN_BANKACNO", bankAccount);

            // The worker thread reads the html field completed just above.
            new Thread(pdfSignTask).start();
        }
    }

    @Override
    public void onArguments(String[] args) {

    }

    @Override
    public void onEToken(String eToken) {

    }

    @Override
    public void onSendScanTelegram(String telegramBody, ResultCallback callback) {
        Logger.log("onSendScanTelegram == " + telegramBody);
        AccountsObject accountsObject = UserGroup.getInstance().getAccounts();
        if (accountsObject.containsKey("@SCAN")) {
            UserInfo userInfo = UserGroup.getInstance().getUserInfo(0);
            String scanContent = (String) accountsObject.getMap().get("@SCAN");
            HashMap<String, String> dataMap = new HashMap<>();
            String groupCode = AppSettings.getGroupCode();
            int signCode = TPParameters.getInstance().getSignMode();
            String rawData = ByteConverter.toHexString(ByteCodec.encode(telegramBody.getBytes()));
            Logger.log("SIGN=" + signCode + ";RAWDATA=" + rawData);
            dataMap.put("RAWDATA", rawData);
            dataMap.put("PARAM", telegramBody);
            if (scanContent.contains(",SIGN=")) {
                if (CertificateChecker.hasCertificate(hostActivity, groupCode, userInfo.getIdNo())) {
                    try {
                        dataMap.put("SIGN", CertificateChecker.signPayload(hostActivity, AppSettings.getGroupCode(), userInfo.getIdNo(), rawData, TPParameters.getInstance().getSignType() == 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                        dataMap.put("SIGN", "");
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(1, "缺少憑證，請先申請憑證。"));
                    return;
                }
            }
            String account = AccountHelper.extractAccount(scanContent);
            String msg = FunctionLauncher.buildMessage(hostActivity, scanContent, dataMap, account);
            // The listener treats onConnect as a timeout alert, passes any non-null parsed result
            // to the caller's callback, and shows a failed response's code, sub-code and message.
            PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), msg, new ConnectionListener() {
                @Override
                public void onConnect() {
                    handler.sendMessage(handler.obtainMessage(1, "電文傳送逾時"));
                }

                @Override
                public void onMessage(TelegramResponse r) {
                    if (r.isSuccess()) {
                        TPTelegramData data = AccountResultHandler.parseResult(hostActivity, r);
                        if (data != null) {
                            callback.onResult(data);
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(1, "[" + r.code + ":" + r.subCode + "]" + r.message));
                    }
                }
            });
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onForward(ForwardId forwardId, Object object) {

    }

    /**
     * Adds nothing to WebChromeClient; onCreateView sets an instance on the web view.
     */
    private class TrustWebChromeClient extends WebChromeClient {

    }
}
