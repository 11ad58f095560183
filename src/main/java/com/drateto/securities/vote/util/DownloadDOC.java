/*
 * Downloads a URL on a background thread into the app's external downloads folder, or the internal
 * files folder when that is unavailable, naming the file from the URL, content disposition and
 * content type, then shows a long toast with the saved path or a failure text.
 */
package com.drateto.securities.vote.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a document a web page offers for download (url, user agent, content disposition) in the
 * app's download folder and tells where it went.
 */
public class DownloadDOC extends AsyncTask<String, Void, File> {
    private final Context context;
    private final Activity activity;
    private final int type;

    public DownloadDOC(Context context, Activity activity, int type) {
        this.context = context;
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected File doInBackground(String... params) {
        try {
            // params[0] is the URL, params[1] an optional user agent, params[2] an optional
            // content disposition used only for naming.
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            if (params.length > 1 && params[1] != null) {
                connection.setRequestProperty("User-Agent", params[1]);
            }
            File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Reading the content type here connects, so the user agent must be set before it.
            File file = new File(folder != null ? folder : context.getFilesDir(),
                    URLUtil.guessFileName(params[0], params.length > 2 ? params[2] : null, connection.getContentType()));
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            // Any failure returns null, which onPostExecute shows as the failure toast.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        Toast.makeText(activity, file == null ? "下載失敗" : file.getAbsolutePath(), Toast.LENGTH_LONG).show();
    }
}
