/*
 * Names and locates media files on external storage, shares them as Uris and turns a video frame
 * into a JPEG thumbnail in the background. It also saves bitmaps and resolves content Uris back to
 * file paths. getOutputMediaFile is the common naming step: it builds a timestamped IMG_ or VID_
 * name under Pictures/image and records it in the static file field. getOutputMediaFileUri and the
 * thumbnail task both go through it. The saved-path helpers derive a folder from the last segment
 * of the package name under the external storage root. Many failures print a stack trace and
 * return null or "" instead of throwing.
 */
package com.zenrira.collectinfo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.zenrira.collectinfo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.RandomStringUtils;

public class FileUtil {

    /**
     * Type codes accepted by getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Holds the last name produced by getOutputMediaFile and is overwritten by each call,
     * including the one from the thumbnail task's background thread.
     */
    public static File file;

    public static Uri getOutputMediaFileUri(Context context, int type) {
        // Null when no file can be named (the Pictures folder cannot be made, or an unknown type).
        File mediaFile = getOutputMediaFile(type);
        if (mediaFile == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider
                    .getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
                            mediaFile);
        } else {
            return Uri.fromFile(mediaFile);
        }
    }


    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "image");
        if (!mediaStorageDir.exists()) {
            // If the folder is missing and cannot be created, no name is produced.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Names resolve only to the second, so two calls in the same second get the same file
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.CHINA).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        file = mediaFile;
        return mediaFile;
    }

    /**
     * The frame is read and written on an AsyncTask thread; the listener is called later on the
     * main thread with the file or null.
     */
    public static void getImageForVideo(String videoPath, OnLoadVideoImageListener listener) {
        LoadVideoImageTask task = new LoadVideoImageTask(listener);
        task.execute(videoPath);
    }

    public interface OnLoadVideoImageListener {
        void onLoadImage(File file);
    }

    public static class LoadVideoImageTask extends AsyncTask<String, Integer, File> {

        private OnLoadVideoImageListener listener;

        public LoadVideoImageTask(OnLoadVideoImageListener listener) {
            this.listener = listener;
        }

        @Override
        protected File doInBackground(String... videoPaths) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String videoPath = videoPaths[0];
            // Any http or https address goes through the overload that takes a header map; other
            // strings are treated as local paths.
            if (videoPath.startsWith("http")) {
                retriever.setDataSource(videoPath, new HashMap<>());
            } else {
                retriever.setDataSource(videoPath);
            }
            // With no argument this returns a frame the retriever picks, or null if none can be
            // decoded.
            Bitmap bm = retriever.getFrameAtTime();
            File imageFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            if (imageFile != null && imageFile.exists()) {
                // Clears a file left at the same second-resolution name before writing.
                imageFile.delete();
            }
            // Without a decoded frame, a Pictures folder or a written thumbnail, the listener gets null.
            if (bm == null || imageFile == null) {
                imageFile = null;
            } else {
                // Stretches to exactly 480x480 without keeping the aspect ratio.
                bm = resizeBitmap(480, 480, bm);
                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    // Quality 60; a failed compress yields null just like an I/O error.
                    if (!bm.compress(Bitmap.CompressFormat.JPEG, 60, fos)) {
                        imageFile = null;
                    }
                    fos.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imageFile = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    imageFile = null;
                }
            }

            try {
                // Released on every path once the retriever is set up, whether or not a thumbnail
                // was written.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imageFile;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // A null listener means the result is dropped.
            if (listener != null) {
                listener.onLoadImage(file);
            }
        }
    }

    /**
     * 调整bitmap到指定尺寸
     */
    public static Bitmap resizeBitmap(float new_w, float new_h, Bitmap bm) {
        // Scales each axis on its own, so the aspect ratio changes unless the two ratios match.
        // Example: 960x540 to 480x480 scales by 0.5 and about 0.889. The last argument turns on
        // filtering for smoother scaling.
        int bitmapW = bm.getWidth();
        int bitmapH = bm.getHeight();
        Matrix matrix = new Matrix();
        float scareW = new_w / bitmapW;
        float scareH = new_h / bitmapH;
        matrix.postScale(scareW, scareH);
        return Bitmap.createBitmap(bm, 0, 0, bitmapW, bitmapH, matrix, true);
    }

    /**
     * 获取图片路径
     */
    public static Uri getImagePathByFileName(Context context, String fileName) {
        String path = null;
        // Returns null unless external storage is mounted. The Uri only names the file, which may
        // not exist yet.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //手机当前包名
            String appName = context.getApplicationInfo().packageName;
            String[] split = appName.split("\\.");
            if (split != null && split.length > 0) {
                appName = split[split.length - 1];
            }
            String fileFolderPath = String.format("%s/%s/%s%s", Environment.getExternalStorageDirectory(),
                    appName, "/image", "");
            File file = new File(fileFolderPath);
            if (!file.exists()) {
                // The mkdirs result is ignored, so a folder that cannot be made only shows up when
                // the file is written.
                file.mkdirs();
            }
            path = fileFolderPath + File.separator + fileName;
            return Uri.fromFile(new File(path));
        }
        return null;
    }

    // 创建文件名
    public static String generateFilename(String ext) {
        //格式20160902115423_NiYh.png
        String fileName = "yyyyMMddHHmmss";
        String prefix = new SimpleDateFormat(fileName,
                Locale.CHINA).format(new Date());
        // Four alphanumerics give 62^4 = 14,776,336 suffixes, which keeps names from one second
        // apart. Example: ext "png" gives a 23-character name, 14 + 1 + 4 + 1 + 3.
        String random = RandomStringUtils.randomAlphanumeric(4);
        fileName = prefix + "_" + random;
        fileName += "." + ext;
        return fileName;
    }

    public static BufferedReader getFromAssets(Context context, String fileName) {
        try {
            // The caller owns the reader and must close it; a missing asset gives null.
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName), "utf-8");
            return new BufferedReader(inputReader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String saveFile(Context context, Bitmap bm, String fileName, int quality) {
        // Quality is raised to at least 50, so 30 becomes 50. Values above 100 make compress
        // throw, and the catch turns that into "".
        if (quality < 50)
            quality = 50;
        try {
            String imageSavedPath = getImageSavedPath(context);
            File dirFile = new File(imageSavedPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String filePath = imageSavedPath + File.separator + fileName;
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                // Always writes JPEG whatever extension fileName has; a failed compress returns ""
                // rather than a path.
                if (!bm.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                    return "";
                }
                fos.flush();
            }
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取文件实际路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        // No scheme or file: means the path is read from the Uri. content: means the MediaStore
        // DATA column is queried. Any other scheme, an empty cursor or a missing column gives
        // null.
        if (uri == null) return null;
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 删除单个文件
     *
     * @param file 要删除的文件
     * @return 是否删除成功
     */
    public static boolean deleteSingleFile(File file) {
        // Directories and missing files are left alone and give false.
        if (file != null && file.exists() && file.isFile()) {
            //如果文件存在，并且是一个文件，则直接删除
            return file.delete();
        }
        return false;
    }

    // 获取图片保存的路径
    public static String getImageSavedPath(Context context) {
        // Shares the root/appEnName base with the video and apk folders below, each adding its own
        // last segment.
        return Environment.getExternalStorageDirectory() + File.separator + getAppEnName(context) + File.separator + "image";
    }

    // 获取视频保存的路径
    public static String getVideoSavedPath(Context context) {
        return Environment.getExternalStorageDirectory() + File.separator + getAppEnName(context) + File.separator + "video";
    }

    // 获取下载apk保存的路径
    public static String getApkSavedPath(Context context) {
        return Environment.getExternalStorageDirectory() + File.separator + getAppEnName(context) + File.separator + "apk";
    }

    // 获取app的英文，目前根据app的包名的最后一段得到
    private static String getAppEnName(Context context) {
        String appEnName = "";
        // 从包名中得到app的英文名字
        String packageName = context.getApplicationContext().getPackageName();
        // split takes a regex, so the dot is escaped; the last package segment becomes the folder
        // name.
        String[] split = packageName.split("\\.");
        if (split != null && split.length > 0) {
            appEnName = split[split.length - 1];
        } else {
            appEnName = context.getResources().getString(R.string.app_name);
        }
        return appEnName;
    }

}
