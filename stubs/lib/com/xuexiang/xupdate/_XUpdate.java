// Stand-in for the XUpdate library: the shared work behind the update flow, streaming a file to disk with
// progress callbacks and sending the install intent for an APK through the app's FileProvider.
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class _XUpdate {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Downloads url into dir/fileName on a background thread; the listener hears about it on the main thread.
     */
    public static void download(String url, String dir, String fileName, OnFileDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            File target = new File(dir, fileName);
            try {
                File folder = new File(dir);
                if (!folder.exists() && !folder.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                // The file is streamed with this stub's own HttpURLConnection, whereas the real
                // library downloads through the app's IUpdateHttpService.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                try {
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    long total = connection.getContentLength();
                    File part = new File(dir, fileName + ".part");
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    float progress = done / (float) total;
                                    main.post(() -> listener.onProgress(progress, total));
                                }
                            }
                        }
                    }
                    if (target.exists() && !target.delete() || !part.renameTo(target)) {
                        throw new IOException("Cannot write " + target);
                    }
                } finally {
                    connection.disconnect();
                }
                main.post(() -> listener.onCompleted(target));
            } catch (IOException | RuntimeException e) {
                main.post(() -> listener.onError(e));
            }
        }).start();
    }

    /** Asks the system to install the APK, sharing it through the provider "<packageName>.provider". */
    public static boolean startInstallApk(Context context, File apkFile) {
        if (context == null || apkFile == null || !apkFile.exists()) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.INSTALL_FAILED, "No APK file: " + apkFile));
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.INSTALL_FAILED, e.toString()));
            return false;
        }
    }
}
