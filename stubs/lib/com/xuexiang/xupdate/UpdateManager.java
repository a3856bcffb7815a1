// Stand-in for the XUpdate library: one update job. update() asks updateUrl with an HTTP GET for the latest version,
// in the app's wrapper {"code":200,"msg":"","resultInfo":{"versionCode":int,"versionName":"","updateContent":"",
// "downloadUrl":"http://...apk","apkSize":KB,"forceUpdate":bool}}; when its versionCode is above the installed one it
// offers the update in a dialog, then downloads the APK with a progress dialog and starts the install. Anything else
// (nothing newer, a failed check, download or install) goes to XUpdate's failure listener.
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class UpdateManager {

    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final String updateUrl;
    private final boolean supportBackgroundUpdate;
    private final String apkCacheDir;

    private UpdateManager(Builder builder) {
        this.context = builder.context;
        this.updateUrl = builder.updateUrl;
        this.supportBackgroundUpdate = builder.supportBackgroundUpdate;
        this.apkCacheDir = builder.apkCacheDir;
    }

    /** Checks updateUrl for a newer version and offers it. */
    public void update() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JSONObject root = new JSONObject(get(updateUrl));
                // Here the reply is read in one fixed wrapper format, while the real XUpdate hands
                // it to an IUpdateParser, which the app can replace.
                if (root.optInt("code") != 200 || root.optJSONObject("resultInfo") == null) {
                    XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_FAILED,
                            "code " + root.optInt("code") + ": " + root.optString("msg")));
                    return;
                }
                JSONObject info = root.getJSONObject("resultInfo");
                main.post(() -> onVersionInfo(info));
            } catch (JSONException e) {
                XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_PARSE_FAILED, e.toString()));
            } catch (IOException | RuntimeException e) {
                XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_FAILED, e.toString()));
            }
        }).start();
    }

    /** Downloads url into the APK folder. */
    public void download(String url, OnFileDownloadListener listener) {
        _XUpdate.download(url, getApkDir(), fileNameOf(url, "download.apk"), listener);
    }

    /**
     * This stub fetches the version information itself with HttpURLConnection; the real XUpdate
     * sends its check and download requests through the IUpdateHttpService that the app has to set
     * on XUpdate.
     */
    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private void onVersionInfo(JSONObject info) {
        int versionCode = info.optInt("versionCode");
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        if (versionCode <= installed) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_NO_NEW_VERSION,
                    "latest " + versionCode + ", installed " + installed));
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_NO_ACTIVITY, "No screen to offer version "
                    + info.optString("versionName")));
            return;
        }
        boolean force = info.optBoolean("forceUpdate");
        String message = String.format(Locale.ROOT, "新版本大小：%.1fMB\n\n%s",
                info.optLong("apkSize") / 1024f, info.optString("updateContent"));
        // This stub offers the update in a plain AlertDialog, where the real XUpdate shows its own
        // update prompt, which the app can swap through an IUpdatePrompter.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("是否升级到" + info.optString("versionName") + "版本？")
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton("升级", (dialog, which) -> startDownload(info));
        if (!force) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    private void startDownload(JSONObject info) {
        String url = info.optString("downloadUrl");
        String fallbackName = context.getPackageName() + "_" + info.optString("versionName") + ".apk";
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("下载新版本");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        if (supportBackgroundUpdate) {
            // The download goes on with the dialog closed, and still installs when done.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "后台更新", (dialog, which) -> dialog.dismiss());
        }
        _XUpdate.download(url, getApkDir(), fileNameOf(url, fallbackName), new OnFileDownloadListener() {
            @Override
            public void onStart() {
                if (!((Activity) context).isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onProgress(float progress, long total) {
                progressDialog.setProgress(Math.round(progress * 100));
            }

            @Override
            public boolean onCompleted(File file) {
                progressDialog.dismiss();
                _XUpdate.startInstallApk(context.getApplicationContext(), file);
                return true;
            }

            @Override
            public void onError(Throwable throwable) {
                progressDialog.dismiss();
                XUpdate.onUpdateError(new UpdateError(UpdateError.DOWNLOAD_FAILED, throwable.toString()));
            }
        });
    }

    private String getApkDir() {
        if (apkCacheDir != null) {
            return apkCacheDir;
        }
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(base, "xupdate").getAbsolutePath();
    }

    private static String fileNameOf(String url, String fallback) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        return name == null || name.isEmpty() ? fallback : name;
    }

    public static class Builder {

        private final Context context;
        private String updateUrl;
        private boolean supportBackgroundUpdate;
        private String apkCacheDir;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        /** Lets the user close the progress dialog and keep downloading. */
        public Builder supportBackgroundUpdate(boolean supportBackgroundUpdate) {
            this.supportBackgroundUpdate = supportBackgroundUpdate;
            return this;
        }

        /** The folder the APK is saved in; by default the app's external cache, folder "xupdate". */
        public Builder apkCacheDir(String apkCacheDir) {
            this.apkCacheDir = apkCacheDir;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }

        public void update() {
            build().update();
        }
    }
}
