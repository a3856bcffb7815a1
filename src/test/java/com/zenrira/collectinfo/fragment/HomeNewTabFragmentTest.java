/*
 * Tests the home tab of MainTabActivity against the test server. It covers timed banners, a notice
 * ticker that leads to a paged and refreshable list, the module grid for enterprise and police
 * accounts, and an editable desktop grid whose order survives a restart. Its public static helpers
 * are shared with other test classes. login and openHome produce a logged-in MainTabActivity, next
 * pops started intents until one matches, and tap, pressAndMove and touch replay finger gestures
 * through dispatchTouchEvent. Timed UI behaviour is driven by advancing the main looper's clock by
 * fixed amounts or by polling, never by real sleeps.
 */
package com.zenrira.collectinfo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tmall.ultraviewpager.UltraViewPager;
import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.activity.AllAppActivity;
import com.zenrira.collectinfo.activity.CommonAddActivity;
import com.zenrira.collectinfo.activity.CommonListActivity;
import com.zenrira.collectinfo.activity.EnterpriseListActivity;
import com.zenrira.collectinfo.activity.InspectPublicActivity;
import com.zenrira.collectinfo.activity.MainActivity;
import com.zenrira.collectinfo.activity.MainTabActivity;
import com.zenrira.collectinfo.activity.PublicNoticeListActivity;
import com.zenrira.collectinfo.activity.QuestionListActivity;
import com.zenrira.collectinfo.activity.RemoteWebPageActivity;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.model.EnterpriseConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class HomeNewTabFragmentTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** Logs in through the launcher intent with the account's extras and returns the main tabs' intent. */
    public static Intent login(String account) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("account", account).putExtra("password", "123456");
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        return next(MainTabActivity.class);
    }

    /** Logs in and shows the main tabs; the home tab's grids have loaded. */
    public static ActivityController<MainTabActivity> openHome(String account) {
        // Returns only after both the desktop grid and the module grid have an adapter with at
        // least one item, or after 8 s.
        ActivityController<MainTabActivity> tab = Robolectric.buildActivity(MainTabActivity.class, login(account)).setup();
        AppTestSupport.idleUntil(() -> count(grid(tab.get(), R.id.appRecyclerView)) > 0
                && count(grid(tab.get(), R.id.recycleView)) > 0, 8000);
        return tab;
    }

    /**
     * Searches the attached fragments for a HomeNewTabFragment and looks the view up inside it; if
     * none is attached, the test fails with an AssertionError.
     */
    public static RecyclerView grid(MainTabActivity tab, int id) {
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeNewTabFragment) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no home tab");
    }

    /**
     * A grid with no adapter yet counts as empty, so polling can start before any data has loaded.
     */
    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The texts of the rows' view with the given id, in the order shown. */
    public static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(rv); i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString()
                    .replaceAll("\\s", ""));
        }
        return out;
    }

    /** Waits for the next started activity that matches, passing over others (such as permission requests). */
    public static Intent next(Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        AppTestSupport.idleUntil(() -> {
            // Each poll drains the recorded started activities. Intents that do not match are
            // discarded for good, so a later call can no longer see them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 8000);
        return found[0];
    }

    public static Intent next(Class<?> cls) {
        // An intent without a component, such as an implicit one, never matches a class.
        return next(i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    /**
     * Reads the Bundle extra named bundle, which the screens started in these tests carry.
     */
    public static Bundle bundle(Intent intent) {
        return intent.getBundleExtra("bundle");
    }

    /**
     * Builds one MotionEvent whose down time and event time are both now, dispatches it to v and
     * recycles it; a gesture is therefore a series of calls.
     */
    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static View item(RecyclerView rv, int pos) {
        // Works only for positions that currently have a bound view holder.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A finger tap on the row at pos. */
    public static void tap(RecyclerView rv, int pos) {
        View c = item(rv, pos);
        // Down and up are sent at the row's centre, in the RecyclerView's coordinates, with no
        // looper time passing between them.
        touch(rv, MotionEvent.ACTION_DOWN, c.getX() + c.getWidth() / 2f, c.getY() + c.getHeight() / 2f);
        touch(rv, MotionEvent.ACTION_UP, c.getX() + c.getWidth() / 2f, c.getY() + c.getHeight() / 2f);
    }

    /** A long press on the row at pos, then the finger moves to the row at to and lifts. */
    static void pressAndMove(RecyclerView rv, int pos, int to) {
        View c = item(rv, pos);
        View t = item(rv, to);
        float x = c.getX() + c.getWidth() / 2f;
        float y = c.getY() + c.getHeight() / 2f;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        // One second of looper time with the finger held down gives long-press handling time to
        // start before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float dx = t.getX() - c.getX();
        float dy = t.getY() - c.getY();
        // Twelve moves of a tenth of the offset each overshoot the target. For rows 100 px apart,
        // the steps reach 10, 20 and so on up to 120 px; the 20 ms between steps lets drag
        // handling keep up.
        for (int step = 1; step <= 12; step++) {
            touch(rv, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The lift happens at 1.2 times the offset, where the last move ended, and the following
        // second lets the drop settle.
        touch(rv, MotionEvent.ACTION_UP, x + dx * 1.2f, y + dy * 1.2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void install(String packageName) {
        // Registers a bare PackageInfo with the shadow package manager, so lookups of that package
        // name find it installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The shown dialog holding the given view id. */
    public static View dialogView(int id) {
        // Checks every dialog shown so far, skips those no longer showing, and returns the first
        // matching view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? d.findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no dialog with that view");
    }

    public static boolean isInstall(Intent i) {
        // True only for an ACTION_VIEW intent whose MIME type is the Android package archive type.
        return Intent.ACTION_VIEW.equals(i.getAction()) && "application/vnd.android.package-archive".equals(i.getType());
    }

    /** Opens the web page that was started and returns the url its web view loaded. */
    static String openPage() {
        // Consumes the next RemoteWebPageActivity intent, so call it only after the click that
        // starts the page.
        RemoteWebPageActivity page = Robolectric.buildActivity(RemoteWebPageActivity.class, next(RemoteWebPageActivity.class)).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The banners turn every 3 s; a tap opens the shown banner's page. */
    @Test
    public void bannersScrollAndOpenTheirPage() {
        MainTabActivity tab = openHome("qiye").get();
        UltraViewPager banners = tab.findViewById(R.id.viewPager);
        ViewPager pager = (ViewPager) banners.getChildAt(0);
        // Waits until the adapter reports three banners before recording the starting item.
        AppTestSupport.idleUntil(() -> banners.getAdapter().getCount() == 3, 5000);
        int first = pager.getCurrentItem();
        // 3.1 s of looper time is just past one 3 s turn, so the pager should have moved on by
        // exactly one item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(first + 1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Another second of looper time lets the scroll finish, and computeScroll applies the
        // final offset so children can be compared against getScrollX.
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the scroll offset is the banner in view; clicking
            // it opens that banner's page.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        String url = openPage();
        // Banners cycle through three pages, so the page number is the item modulo 3 plus 1; for
        // example, item 4 maps to /pages/banner/2.html.
        assertTrue(url + " " + pager.getCurrentItem() + " " + pager.getScrollX(), url.endsWith("/pages/banner/" + (pager.getCurrentItem() % 3 + 1) + ".html"));
    }

    /** The ticker rolls notice titles; a tap opens the paged notice list, which loads more, refreshes and opens a notice. */
    @Test
    public void noticeTickerOpensThePagedListAndANotice() {
        MainTabActivity tab = openHome("qiye").get();
        TextView ticker = tab.findViewById(R.id.avsTextView);
        AppTestSupport.idleUntil(() -> ticker.getText().toString().equals("关于开展冬季消防安全大检查的通知"), 5000);
        ticker.performClick();
        PublicNoticeListActivity list = Robolectric.buildActivity(PublicNoticeListActivity.class,
                next(PublicNoticeListActivity.class)).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The first page holds 20 notices; scrolling far past the end loads one more page,
        // bringing the total to 22.
        AppTestSupport.idleUntil(() -> count(rv) == 20, 5000);
        rv.scrollBy(0, 100000);
        AppTestSupport.idleUntil(() -> count(rv) == 22, 5000);
        // The list goes back to the top so that a pull down can start a refresh.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View refresh = list.findViewById(R.id.bga_refresh_layout);
        // Pulls from y 50 down to y 1200 in 80 px steps; the refresh reloads only the first page,
        // so the count returns to 20.
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 50);
        for (int y = 80; y <= 1200; y += 80) {
            touch(refresh, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(refresh, MotionEvent.ACTION_UP, 100, 1200);
        AppTestSupport.idleUntil(() -> count(rv) == 20, 5000);
        // The row at adapter position 1 is expected to open /pages/notice/1.html.
        item(rv, 1).performClick();
        assertTrue(openPage().endsWith("/pages/notice/1.html"));
    }

    /** Enterprise: the modules show sorted, and a tap opens the module shown there, by table. */
    @Test
    public void enterpriseGridOpensTheModuleShown() {
        MainTabActivity tab = openHome("qiye").get();
        RecyclerView rv = grid(tab, R.id.recycleView);
        List<String> names = texts(rv, R.id.tv_name);
        assertEquals("[单位基本信息, 重点单位认定, 从业人员, 重点部位, 制度防, 技防, 物防]", names.toString());
        // The tap finds its row by name, so it follows the sorted order rather than a fixed
        // position; this row opens a list screen for table nb_zdbw.
        tap(rv, names.indexOf("重点部位"));
        assertEquals("nb_zdbw", bundle(next(CommonListActivity.class)).getString("table_name"));
        // Position 0 opens an add screen rather than a list, with table nb_dwjbxx.
        tap(rv, 0);
        assertEquals("nb_dwjbxx", bundle(next(CommonAddActivity.class)).getString("table_name"));
    }

    /** Police: the industries show, and a tap opens the unit list of that industry. */
    @Test
    public void policeGridOpensTheIndustrysUnits() {
        MainTabActivity tab = openHome("jingcha").get();
        RecyclerView rv = grid(tab, R.id.recycleView);
        assertEquals("[内保单位, 特种行业]", texts(rv, R.id.tv_name).toString());
        tap(rv, 1);
        // The police grid passes an EnterpriseConfig as data, and its industry name must match the
        // tapped row.
        EnterpriseConfig data = (EnterpriseConfig) bundle(next(EnterpriseListActivity.class)).getSerializable("data");
        assertEquals("特种行业", data.getIndustryConfig().getIndustryName());
    }

    /** The desktop comes from the server; a long press edits it, delete and drag change it, and "完成" keeps it across a restart. */
    @Test
    public void desktopEditsAreKeptAcrossRestarts() {
        ActivityController<MainTabActivity> tab = openHome("qiye");
        RecyclerView rv = grid(tab.get(), R.id.appRecyclerView);
        // The server supplies the first three entries; the last entry, 添加, has no delete icon,
        // even in edit mode.
        assertEquals("[公共检查, 消防检查, 安防助手, 添加]", texts(rv, R.id.tv_app_name).toString());
        item(rv, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView complete = tab.get().findViewById(R.id.tvComplete);
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertEquals(View.GONE, item(rv, 3).findViewById(R.id.iv_delete).getVisibility());
        // Deleting the entry at position 1 removes 消防检查 and shifts the remaining entries left.
        item(rv, 1).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[公共检查, 安防助手, 添加]", texts(rv, R.id.tv_app_name).toString());
        // Dragging row 0 onto row 1 swaps those two entries.
        pressAndMove(rv, 0, 1);
        assertEquals("[安防助手, 公共检查, 添加]", texts(rv, R.id.tv_app_name).toString());
        complete.performClick();
        assertEquals(View.GONE, complete.getVisibility());
        // The first activity is destroyed so that the next one must rebuild the desktop from what
        // 完成 saved.
        tab.pause().stop().destroy();

        // Built without an intent; the saved desktop order must still come back, and a second
        // round of drag and delete must work on it.
        MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RecyclerView rv2 = grid(again, R.id.appRecyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[安防助手, 公共检查, 添加]", texts(rv2, R.id.tv_app_name).toString());
        item(rv2, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pressAndMove(rv2, 0, 1);
        assertEquals("[公共检查, 安防助手, 添加]", texts(rv2, R.id.tv_app_name).toString());
        item(rv2, 1).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[公共检查, 添加]", texts(rv2, R.id.tv_app_name).toString());
    }

    /** Built-in entries open their screens; a third-party app is launched with the login when installed, else offered for download and install. */
    @Test
    public void desktopAppsOpen() {
        MainTabActivity tab = openHome("qiye").get();
        RecyclerView rv = grid(tab, R.id.appRecyclerView);
        // Positions 0, 1 and 3 are built-in entries. Position 1 opens the question list with
        // formType 0 and the unit's placeId.
        tap(rv, 0);
        next(InspectPublicActivity.class);
        tap(rv, 1);
        Bundle fire = bundle(next(QuestionListActivity.class));
        assertEquals(0, fire.getInt("formType"));
        assertEquals("DW1001", fire.getString("placeId"));
        tap(rv, 3);
        next(AllAppActivity.class);

        // With the package installed, tapping position 2 sends an intent to that package, carrying
        // the login data URI and the account, password and current token.
        install("com.example.guard");
        tap(rv, 2);
        Intent launch = next(i -> "com.example.guard".equals(i.getPackage()));
        assertEquals("guard://login", launch.getDataString());
        assertEquals("qiye", launch.getStringExtra("account"));
        assertEquals("123456", launch.getStringExtra("password"));
        assertEquals(BaseApplication.getSharedPreferencesUtils().get("token"), launch.getStringExtra("token"));

        // After the package is removed, the same tap shows a confirm dialog instead; confirming
        // starts an install intent whose path ends with com.example.guard.apk.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.guard");
        tap(rv, 2);
        assertEquals("应用暂未安装，立即安装？", ((TextView) dialogView(R.id.tv_message)).getText().toString());
        dialogView(R.id.btn_confirm).performClick();
        assertTrue(next(HomeNewTabFragmentTest::isInstall).getData().getPath().endsWith("com.example.guard.apk"));
    }
}
