// Stand-in for the XUpdate library: the entry point, holding the failure listener.
package com.xuexiang.xupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;

public class XUpdate {

    private static final XUpdate INSTANCE = new XUpdate();

    private OnUpdateFailureListener onUpdateFailureListener;

    public static XUpdate get() {
        return INSTANCE;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        this.onUpdateFailureListener = listener;
        return this;
    }

    /** Hands an error to the failure listener on the main thread. */
    static void onUpdateError(UpdateError error) {
        OnUpdateFailureListener listener = INSTANCE.onUpdateFailureListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(error));
        }
    }
}
