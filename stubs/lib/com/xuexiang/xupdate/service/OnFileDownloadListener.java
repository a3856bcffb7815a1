// Stand-in for the XUpdate library: download callbacks, all called on the main thread.
package com.xuexiang.xupdate.service;

import java.io.File;

public interface OnFileDownloadListener {

    void onStart();

    /** progress is the fraction done (0..1); total is the size in bytes, or -1 when the server does not say. */
    void onProgress(float progress, long total);

    /** The file is downloaded; this stand-in does not act on the result. */
    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
