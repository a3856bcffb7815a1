package com.zenrira.collectinfo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenrira.collectinfo.activity.SystemSelectActivity;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.common.BaseResponse;

import java.lang.reflect.Field;


/**
 * Small static helpers shared by the screens.
 */
public class Quicker {

    /**
     * True when the call failed: no response, or a code other than 200.
     */
    public static boolean somethingHappened(BaseResponse<?> response) {
        return response == null || response.getCode() != BaseResponse.CODE_SUCCESS;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideInputKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * InputMethodManager keeps the last focused views, and so their activity, after it is
     * destroyed. Drops those that belong to the given context.
     */
    public static void fixInputMethodManagerLeak(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == context) {
                    field.set(imm, null);
                }
            } catch (Throwable t) {
                // This platform version has no such field.
            }
        }
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context.getPackageName(), context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context.getPackageName(), context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Whether the package is installed.
     */
    public static boolean checkPackInfo(String packageName, Context context) {
        return getPackageInfo(packageName, context) != null;
    }

    private static PackageInfo getPackageInfo(String packageName, Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Forgets the stored login. When the system chooser is not in a task it is opened, so a
     * screen stays after the exit broadcast closes the others.
     */
    public static void logout(Activity activity, boolean systemSelectExists) {
        SharedPreferencesManager spm = BaseApplication.getSharedPreferencesUtils();
        for (String key : new String[]{"token", "loginAccount", "KEY_MARK_LOGIN", "USER_ACCOUNT", "p_key", "password"}) {
            spm.set(key, null);
        }
        if (!systemSelectExists) {
            activity.startActivity(new Intent(activity, SystemSelectActivity.class));
        }
    }
}
