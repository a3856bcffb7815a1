/*
 * Login tests against the server AppTestSupport starts, with app state reset before each test. The
 * first test walks the chooser to the login screen, checks when the login button is enabled, logs
 * in, and checks what was stored and that the chooser then skips the login screen. The second
 * checks that a wrong password only toasts the server's message.
 */
package com.zenrira.collectinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.util.AESUtil;
import com.zenrira.collectinfo.util.SharedPreferencesManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** Chooser tile → login screen → main tabs; once logged in, the tile goes straight to the tabs. */
    @Test
    public void chooserTileLogsInAndThenSkipsTheLoginScreen() {
        SystemSelectActivity chooser = Robolectric.buildActivity(SystemSelectActivity.class).setup().get();
        // Before any login, this tile leads to the login screen.
        chooser.findViewById(R.id.rl_nb).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText account = login.findViewById(R.id.et_account);
        EditText password = login.findViewById(R.id.et_password);
        View button = login.findViewById(R.id.btn_login);
        // The button is enabled only while both fields hold text.
        assertFalse(button.isEnabled());
        account.setText("qiye");
        assertFalse(button.isEnabled());
        password.setText("123456");
        assertTrue(button.isEnabled());
        // The account field's clear button empties it, which disables the button again.
        login.findViewById(R.id.iv_account_cancel).performClick();
        assertFalse(button.isEnabled());
        account.setText("qiye");
        assertTrue(button.isEnabled());

        button.performClick();
        SharedPreferencesManager spm = BaseApplication.getSharedPreferencesUtils();
        // Login has finished once a token is stored; it may take up to 20000 ms.
        AppTestSupport.idleUntil(() -> spm.get("token") != null, 20000);
        ShadowActivity.IntentForResult tabs = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(MainTabActivity.class.getName(), tabs.intent.getComponent().getClassName());
        // The tabs are started for a result with request code 66.
        assertEquals(66, tabs.requestCode);
        assertEquals("qiye", spm.get("USER_ACCOUNT"));
        // The password is stored encrypted, and decrypting it with the stored p_key gives back
        // what was typed.
        assertEquals("123456", AESUtil.decrypt(spm.get("password"), spm.get("p_key")));

        // With a login stored, the same tile now starts the tabs directly.
        chooser.findViewById(R.id.rl_nb).performClick();
        assertEquals(MainTabActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    /** A wrong password toasts the server's message; the login screen stays and nothing is stored. */
    @Test
    public void wrongPasswordToastsAndStays() {
        // Built with no intent, the way the login screen can open on its own.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("qiye");
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for any toast at all, then checks that its text is the server's message.
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 20000);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // The login mark, read with a default of false, must still be false.
        assertFalse(BaseApplication.getSharedPreferencesUtils().get("KEY_MARK_LOGIN", Boolean.class, false));
    }
}
