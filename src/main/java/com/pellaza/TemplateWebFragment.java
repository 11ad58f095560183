/*
 * Downloads template files from the TP_SERVER source, stores them in the app's files directory and
 * shows future_consulter/index.html from there in a web view. downloadTemplateList first fetches a
 * list; each listed entry whose stored date differs is then requested on its own, written to disk
 * and, if it is a .zip, extracted. The static unzipCount and allUnzipped track how many listed
 * entries are done, and the index page loads when the count reaches the list length. Entries that
 * are already current load it at once. onCreateView creates the web view before starting the
 * download, because loadIndexPage posts to it.
 */
package com.pellaza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.drateto.function.BaseFragment;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.view.ChannelWebView;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import net.ByteUtil;

import storage.PreferenceStore;

import toast.DialogUtil;

import app.request.RequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TemplateWebFragment extends BaseFragment {
    private DratetoWebViewExt webView;
    /**
     * Action bar title, read from the page arguments in onAttach.
     */
    private String headerName;
    /**
     * Both are static, so all instances share them and they keep their values when the fragment is
     * recreated. They are reset at the start of each list download.
     */
    private static int unzipCount;
    private static boolean allUnzipped;
    private View rootView;

    /**
     * Reads the reply payload at fixed offsets: bytes 0 to 20 hold the file name, bytes 21 to 35
     * the version, an int at 36 the size, and size bytes of data start at 41. When the size is 0
     * or less, data stays unset, so callers test fileSize before using data.
     */
    private TPTelegramData parseTelegram(TelegramResponse response) {
        TPTelegramData data = new TPTelegramData();
        data.fileName = ConfigLoader.readString(response.payload, 0, 21);
        data.version = ConfigLoader.copyBytes(response.payload, 21, 15);
        int size = ByteUtil.readInt(response.payload, 36);
        data.fileSize = size;
        if (size > 0) data.data = ConfigLoader.copyBytes(response.payload, 41, size);
        return data;
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The separator is appended
     * before the prefix test so that base /d accepts /d/a but not /dx. For example, /d/../e
     * resolves to /e and is rejected.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        final String basePath = base.getCanonicalPath();
        final String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * The finally block closes the stream even when write throws, and the exception still reaches
     * the caller.
     */
    private void writeFile(byte[] data, String filePath) throws IOException {
        FileOutputStream fos = new FileOutputStream(filePath);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
    }

    /**
     * Any exception during the check counts as the file being missing.
     */
    public boolean fileExists(final String fileName) {
        try {
            final File file = new File(fileName);
            if (!file.exists())
                return false;
        } catch (Exception exr) {
            return false;
        }
        return true;
    }

    public void downloadTemplateList() {
        final Activity activity = hostActivity;
        // The shared counters restart for each list download, since other fragment instances share
        // them.
        unzipCount = 0;
        allUnzipped = false;
        final String reqString = RequestBuilder.getInstance().buildFileQuery("FILES", "00000000000000", "COM", ".TXT");

        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", com.drateto.variable.object.AppSettings.getGroupCode(), reqString,
                new ConnectionListener() {

                    @Override
                    public void onTimeout() {
                        DialogUtil.makeToast(getActivity(), "取得樣板檔案清單逾時!").show();
                    }

                    @Override
                    public void onMessage(TelegramResponse response) {
                        try {
                            final TPTelegramData data = parseTelegram(response);
                            // A failed reply shows the server message. A successful reply with no
                            // data shows a fixed list-missing message.
                            if (data.isSuccess() && data.fileSize > 0) {
                                final String contents = ConfigLoader.bytesToString(data.data);
                                final PreferenceStore dbHelper = TradeUtility.getPreferenceStore(activity);
                                final String fileList[] = contents.split("\r\n");
                                try {
                                    // A count that is not a number, or that is larger than the
                                    // lines present, throws into the catch below, which toasts the
                                    // message; entries already handled stay handled.
                                    final int fileListLength = Integer.valueOf(fileList[0].replace("@", ""));
                                    for (int i = 0; i < fileListLength; i++) {
                                        final String[] fileData = fileList[i + 1].split(";");
                                        String lastDate = "";

                                        // Lines with fewer than three fields are skipped without
                                        // raising unzipCount.
                                        if (fileData.length < 3) continue;
                                        // The date is stored under DATE_ plus the file name. For
                                        // the line "A;B;C", "A" is compared with the value stored
                                        // at DATE_C.
                                        lastDate = dbHelper.getString("DATE_" + fileData[2], "");
                                        // An unchanged date means the local copy is current, so
                                        // the existing index page is shown and nothing is
                                        // downloaded. The entry still counts toward the listed total.
                                        if (fileData.length <= 0 || fileData[0].equals(lastDate)) {
                                            unzipCount++;
                                            loadIndexPage();
                                        } else {
                                            final PreferenceStore prefStore = TradeUtility.getPreferenceStore(activity);

                                            if (fileData.length > 2) {
                                                // The per-file query uses the entry's file name
                                                // where the list query used FILES, with an empty
                                                // extension.
                                                final String reqString = RequestBuilder.getInstance().buildFileQuery(fileData[2], "00000000000000", "COM", "");
                                                PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", com.drateto.variable.object.AppSettings.getGroupCode(), reqString,
                                                        new ConnectionListener() {

                                                            @Override
                                                            public void onTimeout() {
                                                            }

                                                            @Override
                                                            public void onMessage(TelegramResponse response) {
                                                                TPTelegramData data = parseTelegram(response);
                                                                // Replies with no data are ignored, and such an
                                                                // entry is not counted.
                                                                if (data.fileSize > 0) {
                                                                    String filePath;
                                                                    try {
                                                                        // The path is built from the name in the reply, not
                                                                        // from the list entry.
                                                                        filePath = activity.getFilesDir().getPath() + "/" + data.fileName;
                                                                        // The reply's name must resolve inside the files
                                                                        // directory. Otherwise the IOException falls to the
                                                                        // catch below, which toasts the failure and leaves
                                                                        // the stored date unchanged.
                                                                        if (!isInsideFolder(activity.getFilesDir(), new File(filePath))) {
                                                                            throw new IOException("Invalid file name: " + data.fileName);
                                                                        }
                                                                        writeFile(data.data, filePath);
                                                                        // Only .zip replies are unpacked and then deleted.
                                                                        // Other files stay where they were written and count
                                                                        // toward the listed total as an archive does.
                                                                        if (filePath.endsWith(".zip")) {
                                                                            // unzip raises the shared count itself and sets
                                                                            // allUnzipped when the count reaches fileListLength;
                                                                            // the archive is then deleted. Example: in a list of
                                                                            // 3 with two unchanged entries, unzipCount is 2, and
                                                                            // the third archive raises it to 3, so the index
                                                                            // loads here.
                                                                            unzip(filePath, activity.getFilesDir().getPath() + "/", fileListLength);
                                                                            File temp;
                                                                            temp = new File(filePath);
                                                                            temp.delete();

                                                                            if (allUnzipped) {
                                                                                loadIndexPage();
                                                                            }
                                                                        } else if ((++unzipCount) == fileListLength) {
                                                                            loadIndexPage();
                                                                        }
                                                                        // The date is saved only after writing and
                                                                        // extracting succeed, so an entry that failed is
                                                                        // requested again on the next list download.
                                                                        prefStore.putString("DATE_" + fileData[2], fileData[0]);
                                                                    } catch (Exception exc) {
                                                                        exc.printStackTrace();
                                                                        DialogUtil.makeToast(getActivity(), "Get " + fileData[2] + " failed." + "\n" + exc.getMessage()).show();
                                                                    }
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                    DialogUtil.makeToast(getActivity(), exc.getMessage()).show();
                                }
                            } else if (!data.isSuccess()) {
                                DialogUtil.makeToast(getActivity(), data.message).show();
                            } else {
                                DialogUtil.makeToast(getActivity(), "樣板檔案清單不存在").show();
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                            DialogUtil.makeToast(getActivity(), exc.getMessage()).show();
                        }
                    }
                });
    }

    /**
     * Loads only when the index file exists, so calls made before extraction finishes do nothing.
     * post queues loadUrl on the web view's UI thread, which lets the telegram callbacks call this
     * method.
     */
    public void loadIndexPage() {
        final String indexPath = hostActivity.getFilesDir().getPath() + "/future_consulter/index.html";
        if (fileExists(indexPath)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("file://" + indexPath);
                }
            });
        }
    }

    /**
     * Extracts every entry of zipFileName below extPlace, then raises unzipCount and sets
     * allUnzipped when the count reaches unzipMax. extPlace must end with "/" because entry names
     * are appended directly. An exception while preparing extPlace returns without extracting or
     * counting; read or write errors are rethrown as RuntimeException, which the caller in
     * onMessage catches and toasts.
     */
    public void unzip(String zipFileName, String extPlace, int unzipMax) {
        try {
            File fileDir = new File(extPlace);
            if (!fileDir.isDirectory()) {
                fileDir.mkdirs();
            }
        } catch (Exception exc) {
            return;
        }

        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFileName));
            final File baseDir = new File(extPlace);
            ZipEntry zipEntry = null;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                String szName = "";
                szName = zipEntry.getName();

                // Entries whose path resolves outside extPlace are skipped and not extracted.
                if (!isInsideFolder(baseDir, new File(extPlace + szName))) {
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    // Directory entry names end with "/", which is stripped before the folder is
                    // created: "a/" becomes "a".
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(extPlace + szName + "/");
                    if (!folder.isDirectory()) {
                        folder.mkdirs();
                    }
                } else {
                    String folderName = "";
                    // The parent folder is everything before the last "/": extPlace "base/" and
                    // name "a/b.html" give "base/a", which is created if missing.
                    folderName = (extPlace + szName).substring(0, (extPlace + szName).lastIndexOf("/"));
                    File folder = new File(folderName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    // With append false, an existing file is overwritten. Bytes are copied one at
                    // a time until read returns -1 at the end of the entry.
                    FileOutputStream fout = new FileOutputStream(extPlace + szName, false);

                    try {
                        int b;
                        while ((b = inZip.read()) != -1) {
                            fout.write(b);
                        }
                    } finally {
                        if (fout != null) fout.close();
                    }
                    inZip.closeEntry();
                }
            }
            // the index page is loaded only once every listed archive has been extracted
            if ((++unzipCount) == unzipMax) {
                allUnzipped = true;
            }
            return;
        } catch (Exception exc) {
            StringWriter error = new StringWriter();
            exc.printStackTrace(new PrintWriter(error));
            exc.printStackTrace();
            throw new RuntimeException(exc);
        } finally {
            try {
                // Closes the archive on success and failure alike; an error while closing is
                // ignored.
                if (inZip != null) inZip.close();
            } catch (Exception exc) {
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Falls back to a fixed title when the arguments have no HeaderName.
        headerName = getPageArgs().getString("HeaderName", "期顧條件單");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the host's bottom menu while this page is built and shown.
        mainHost.setBottomMenuVisible(false);
        rootView = inflater.inflate(R.layout.fbs_security_webview, container, false);
        View zoomActionBar = inflater.inflate(R.layout.actionbar_style_zoom, container, false);
        DratetoActionBarButton left = (DratetoActionBarButton) zoomActionBar
                .findViewById(R.id.actionbar_left);
        left.setText(properties.getProperty("BACK", ""));
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView title = zoomActionBar.findViewById(R.id.actionbar_title);
        title.setTextSize(com.drateto.variable.utility.DisplayUtil.scaleTextSize(hostActivity, 20));
        title.setText(headerName);
        title.setGravity(Gravity.CENTER);

        View zoom_right = (DratetoActionBarButton) zoomActionBar.findViewById(R.id.actionbar_zoom_right);
        View zoom_left = (DratetoActionBarButton) zoomActionBar.findViewById(R.id.actionbar_zoom_left);
        zoom_right.setVisibility(View.INVISIBLE);
        zoom_left.setVisibility(View.INVISIBLE);

        getCustomActionBar().setDisplayShowCustomEnabled(true);
        getCustomActionBar().setDisplayShowHomeEnabled(false);
        getCustomActionBar().setBackgroundDrawable(null);
        getCustomActionBar().setCustomView(zoomActionBar);

        // webView must be assigned before downloadTemplateList runs below, since loadIndexPage
        // posts to it.
        webView = new ChannelWebView(getActivity());
        webView.setWebViewClient(new TemplateWebViewClient());
        // Acts only on key down: back goes to the previous page when there is history; otherwise
        // false lets the event carry on.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        // Downloads are not handled in the web view; the URL goes to an ACTION_VIEW intent for
        // another app to open.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                getActivity().startActivity(intent);
            }
        });

        LinearLayout layout = rootView.findViewById(R.id.layout_view);
        layout.setVisibility(View.VISIBLE);
        layout.setBackgroundColor(0xFF0000FF);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Starts a fresh download each time the view is created; the results arrive later through
        // the listeners.
        downloadTemplateList();
        return rootView;
    }

    private class TemplateWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Notifies the web view that loading ended; the parent method is not called.
            webView.onPageLoadFinished();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed even when there is no history, so leaving the page goes through
                // the action bar button.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
