/*
 * Exercises the Mine tab and the screens it opens, after a login as qiye through the launcher
 * intent that @Before sets up for each test. spm is the app's own preference store, so the tests
 * both seed values that the app reads and check what the app wrote. open taps an entry on the tab
 * and builds the activity it started. The tests cover an avatar upload, including a second upload
 * that outlives the destroyed tab screen, the password form's checks, a logout over a faked task
 * stack, and the settings screen's cache clearing and update download.
 */
package com.zenrira.collectinfo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.activity.MainActivity;
import com.zenrira.collectinfo.activity.MainTabActivity;
import com.zenrira.collectinfo.activity.ModifyPasswordActivity;
import com.zenrira.collectinfo.activity.SettingsActivity;
import com.zenrira.collectinfo.activity.SystemSelectActivity;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.model.HomeAppCollection;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.util.AESUtil;
import com.zenrira.collectinfo.util.DateUtil;
import com.zenrira.collectinfo.util.SharedPreferencesManager;
import com.zenrira.collectinfo.view.CommonItemView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Mine tab and the screens it opens, reached from a login as the app starts (qiye / 123456). */
@RunWith(RobolectricTestRunner.class)
public class MineTabFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferencesManager spm;
    /**
     * Kept so that tests can drive the tab activity's lifecycle: destroying it mid-upload, or
     * restarting it to reload data.
     */
    private ActivityController<MainTabActivity> tabsController;
    private MainTabActivity tabs;
    private MineTabFragment mine;

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void openMineTab() {
        AppTestSupport.reset();
        // Same store instance the app uses, so values set here are the ones the app reads.
        spm = BaseApplication.getSharedPreferencesUtils();
        // Today's version check counts as done, so no update offer comes up over the screens.
        spm.set("last_check_upgrade_date", DateUtil.getYMDTimeWithLine(System.currentTimeMillis()));
        // The same login path as MainTabsTest.openTabs, inlined so that the controller can be kept
        // in a field.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("account", "qiye").putExtra("password", "123456");
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        tabsController = Robolectric.buildActivity(MainTabActivity.class, next[0]).setup();
        tabs = tabsController.get();
        tabs.findViewById(R.id.vg_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the MineTabFragment attached after the tab tap; the tests reach its views through
        // requireView.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineTabFragment) {
                mine = (MineTabFragment) f;
            }
        }
    }

    private <T extends Activity> T open(int entry, Class<T> cls) {
        mine.requireView().findViewById(entry).performClick();
        // The entry starts its activity directly from the tab activity during the click, so the
        // intent is already queued and no wait is needed.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Name shown; an avatar picked in the picker is uploaded and kept as loginAccount.fileObj. */
    @Test
    public void changeAvatar() throws Exception {
        assertEquals("张经理", ((TextView) mine.requireView().findViewById(R.id.tvName)).getText().toString());
        // Writes a 64 by 48 JPEG into the public pictures folder, so the picker has one image at
        // position 0.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(pictures.isDirectory() || pictures.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.jpg"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pickAvatar();
        AppTestSupport.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The account is stored as JSON and read back as LoginAccount; the uploaded file's path
        // must end in ".jpg".
        String path = spm.get("loginAccount", LoginAccount.class).getFileObj().getFilePath();
        assertTrue(path, path.endsWith(".jpg"));

        // Picked again, and the screen left before the answer comes: no crash, the account keeps the new one.
        List<Throwable> errors = new ArrayList<>();
        // Rx hands errors that have no subscriber left to the global handler. Collecting them here
        // shows that finishing the upload after the screen is destroyed raises none.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            pickAvatar();
            // Destroys the tab screen before the second upload's answer is handled. The wait then
            // needs the stored path to differ from the first one, showing that the answer was
            // still saved.
            tabsController.pause().stop().destroy();
            AppTestSupport.idleUntil(() -> !path.equals(spm.get("loginAccount", LoginAccount.class).getFileObj().getFilePath()), 5000);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        assertEquals(Collections.emptyList(), errors);
    }

    /** Taps the avatar, picks the first picture in the picker and hands it back to the tab. */
    private void pickAvatar() {
        mine.requireView().findViewById(R.id.ivAvatar).performClick();
        // The avatar tap starts the picker for a result from the tab activity; its request intent
        // is reused to build the picker.
        ShadowActivity.IntentForResult pick = shadowOf(tabs).getNextStartedActivityForResult();
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The grid is the second child of the picker's layout root; clicking item 0 selects the
        // prepared picture and sets the picker's result.
        GridView grid = (GridView) root.getChildAt(1);
        grid.performItemClick(null, 0, 0);
        // Feeds the picker's result code and intent back to the tab activity, as the system would
        // when the picker closes.
        shadowOf(tabs).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The local checks (a wrong old password among them) send nothing; then the server; the stored password follows. */
    @Test
    public void changePassword() {
        ModifyPasswordActivity modify = open(R.id.civUpdatePassword, ModifyPasswordActivity.class);
        // Each case holds the old password, the new one, its repetition and the toast it must
        // produce; only the last case passes every check.
        String[][] cases = {{"", "654321", "654321", "密码不能为空"}, {"123457", "654321", "654321", "旧密码输入错误"},
                {"123456", "654321", "654320", "两次输入新密码不一致"}, {"123456", "65432", "65432", "密码需不少于6个字符"},
                {"123456", "654321", "654321", "密码修改成功"}};
        for (String[] c : cases) {
            ((EditText) modify.findViewById(R.id.et_old)).setText(c[0]);
            ((EditText) modify.findViewById(R.id.et_new)).setText(c[1]);
            ((EditText) modify.findViewById(R.id.et_new_again)).setText(c[2]);
            modify.findViewById(R.id.tv_confirm).performClick();
            // Every expected toast differs from the one before, so each wait proves that this case
            // produced its own message.
            AppTestSupport.idleUntil(() -> c[3].equals(ShadowToast.getTextOfLatestToast()), 5000);
        }
        assertTrue(modify.isFinishing());
        // The stored password is kept encrypted with the key under p_key; decrypting it must give
        // the new password.
        assertEquals("654321", AESUtil.decrypt(spm.get("password"), spm.get("p_key")));
    }

    /** Logout asks first, forgets the login, closes the screens and, entered without the chooser, opens it. */
    @Test
    public void logout() {
        SettingsActivity settings = open(R.id.civSetting, SettingsActivity.class);
        // A task whose base is MainTabActivity, not SystemSelectActivity, makes logout take the
        // path where the chooser is missing and gets opened.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainTabActivity.class);
        task.numActivities = 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        settings.findViewById(R.id.tv_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Logout is complete once the settings screen finishes; the tab screen must be finishing
        // too.
        AppTestSupport.idleUntil(settings::isFinishing, 5000);
        assertTrue(tabs.isFinishing());
        // Logout removes KEY_MARK_LOGIN, so reading it returns the default of false.
        assertFalse(spm.get("KEY_MARK_LOGIN", Boolean.class, false));
        assertNull(spm.get("token"));
        assertNull(spm.get("password"));
        assertEquals(SystemSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Version shown; clearing the cache makes the desktop reload from the server; a manual check downloads and installs. */
    @Test
    public void settings() {
        SettingsActivity settings = open(R.id.civSetting, SettingsActivity.class);
        assertEquals("V1.56", ((CommonItemView) settings.findViewById(R.id.civ_version_update)).getRightText());
        // Waits until the desktop collection has been loaded and cached, so the clear below has
        // something to remove.
        AppTestSupport.idleUntil(() -> spm.get("HOME_APP_COLLECTION", HomeAppCollection.class) != null, 5000);
        settings.findViewById(R.id.civ_cleat_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertNull(spm.get("HOME_APP_COLLECTION", HomeAppCollection.class));
        // Restarting the tab activity makes the desktop load again; the cache must fill with a
        // non-empty app list.
        tabsController.pause().stop().restart().resume();
        AppTestSupport.idleUntil(() -> spm.get("HOME_APP_COLLECTION", HomeAppCollection.class) != null, 5000);
        assertFalse(spm.get("HOME_APP_COLLECTION", HomeAppCollection.class).getAppList().isEmpty());

        settings.findViewById(R.id.civ_version_update).performClick();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // Allows 10 s because the package download must finish before the install intent is
        // started.
        AppTestSupport.idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent's data comes from the app's FileProvider, whose authority is the
        // package name followed by ".provider".
        assertEquals(app.getPackageName() + ".provider", install[0].getData().getAuthority());
        // The download dialog must show 100 once the install starts.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
    }
}
