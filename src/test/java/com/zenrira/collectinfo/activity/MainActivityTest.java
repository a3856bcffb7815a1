/*
 * Checks MainActivity's three launch paths under Robolectric. With no extras it forwards to
 * SystemSelectActivity. With valid account and password extras it logs in against the test server,
 * stores the login and opens MainTabActivity. With a refused password it toasts the server's
 * message and finishes. The outcome arrives off the main thread, so each test polls with
 * AppTestSupport.idleUntil and a timeout instead of asserting right after setup.
 */
package com.zenrira.collectinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.util.AESUtil;
import com.zenrira.collectinfo.util.SharedPreferencesManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** Launched without extras, the app opens the system chooser and closes its entry screen. */
    @Test
    public void launchOpensTheSystemChooser() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's own launch intent carries no extras, as when the app is started from the
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The jump starts the chooser and then finishes, both on a pool thread.
        AppTestSupport.idleUntil(main::isFinishing, 5000);
        assertEquals(SystemSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Started with good account/password extras, the app logs in, stores the login and opens the main tabs. */
    @Test
    public void extrasLogInAndOpenTheMainTabs() {
        MainActivity main = start("qiye", "123456");
        Intent[] next = new Intent[1];
        Application app = RuntimeEnvironment.getApplication();
        // next is a one-slot array so the lambda can keep the intent it polls; the wait ends at
        // the first started activity or after 20 s.
        AppTestSupport.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        assertEquals(MainTabActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(main.isFinishing());
        SharedPreferencesManager spm = BaseApplication.getSharedPreferencesUtils();
        // The stored login is checked key by key: the login flag, an account object with the
        // ENTERPRISE role, the account name, the password, and a non-empty token.
        assertTrue(spm.get("KEY_MARK_LOGIN", Boolean.class, false));
        assertEquals("ENTERPRISE", spm.get("loginAccount", LoginAccount.class).getRoleType());
        assertEquals("qiye", spm.get("USER_ACCOUNT"));
        // The password is stored encrypted, and decrypting it with the stored p_key must give back
        // the plain 123456.
        assertEquals("123456", AESUtil.decrypt(spm.get("password"), spm.get("p_key")));
        assertFalse(spm.get("token").isEmpty());
    }

    /** A refused login toasts the server's message and closes the app without storing a login. */
    @Test
    public void refusedExtrasToastTheServerMessageAndClose() {
        MainActivity main = start("qiye", "654321");
        AppTestSupport.idleUntil(main::isFinishing, 20000);
        // The toast shows the server's message text unchanged.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // No started activity and no stored token show that the refused login left no state
        // behind.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(BaseApplication.getSharedPreferencesUtils().get("token"));
    }

    /**
     * Builds MainActivity from the launch intent with both credential extras added.
     */
    private static MainActivity start(String account, String password) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("account", account).putExtra("password", password);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }
}
