/*
 * Tests what MainTabActivity does on start after a login made through MainActivity with extras. It
 * logs in again, storing a fresh token and the confValue page address. After an HTTP 401 it logs
 * in again with the stored password. Its version check runs at most once per calendar day. logIn
 * produces the tabs' intent for both tests, and results are read from BaseApplication's shared
 * preferences after polling for background work.
 */
package com.zenrira.collectinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.common.ApiService;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.util.DateUtil;
import com.zenrira.collectinfo.util.SharedPreferencesManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /**
     * Short accessor for the application-wide preferences that every assertion reads.
     */
    private static SharedPreferencesManager spm() {
        return BaseApplication.getSharedPreferencesUtils();
    }

    /** Logs in the way another app starts this one and returns the intent of the main tabs it opens. */
    private static Intent logIn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, MainActivity.class).putExtra("account", "qiye").putExtra("password", "123456");
        // Only setup is needed here; what matters is the MainTabActivity intent the login starts.
        Robolectric.buildActivity(MainActivity.class, start).setup();
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    /**
     * At start the tabs log in again and store the rectification page address; when the server no
     * longer knows the token, a request gets 401 and the app logs in again with the stored password.
     */
    @Test
    public void logsInAgainAtStartAndAfterA401() {
        Intent tabs = logIn();
        String first = spm().get("token");
        Robolectric.buildActivity(MainTabActivity.class, tabs).setup();
        // The wait needs both a token different from the first login's and a stored confValue,
        // which together show that the second login ran.
        AppTestSupport.idleUntil(() -> !first.equals(spm().get("token")) && spm().get("confValue") != null, 20000);
        assertTrue(spm().get("confValue").endsWith("/pages/rectification/notice.html"));

        AppTestSupport.reset();
        // forgotten is read after the mid-test reset; a request made with it is expected to be
        // refused with 401.
        String forgotten = spm().get("token");
        ApiService api = BaseApplication.getApiService();
        try {
            // blockingFirst runs the call on this thread, and the Retrofit Rx adapter reports a
            // non-2xx response as an HttpException.
            api.rectification().blockingFirst();
            fail("a forgotten token must get HTTP 401");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
        // The re-login that the 401 sets off is observed as a token change; after it, the same
        // call succeeds.
        AppTestSupport.idleUntil(() -> !forgotten.equals(spm().get("token")), 20000);
        assertEquals(BaseResponse.CODE_SUCCESS, api.rectification().blockingFirst().getCode());
    }

    /** The version check runs once a calendar day and offers the newer version in a dialog. */
    @Test
    public void checksForANewVersionOnceADay() {
        Intent tabs = logIn();
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, tabs).setup();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到1.57版本？", shadowOf(offer).getTitle().toString());
        // The check stores today's date as DateUtil formats it, and that stored date is what
        // limits checks to one per day.
        assertEquals(DateUtil.getYMDTimeWithLine(System.currentTimeMillis()), spm().get("last_check_upgrade_date"));
        offer.dismiss();

        // A full restart cycle on the same day must not bring up a new dialog; the latest dialog
        // must still be the dismissed one.
        controller.pause().stop().restart().start().resume();
        long end = System.currentTimeMillis() + 2000;
        // idleUntil serves here as a timed pause: the condition only turns true after 2 s, well
        // inside the 5 s limit.
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end, 5000);
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

        // An old date makes the next resume treat the check as due, and the test ends once a
        // dialog other than offer appears.
        spm().set("last_check_upgrade_date", "2000-01-01");
        controller.pause().stop().restart().start().resume();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer, 20000);
    }
}
