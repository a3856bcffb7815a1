/*
 * Drives the all-apps screen end to end against the stub server. It logs the enterprise in through
 * the HomeNewTabFragmentTest helpers, marks two packages as installed and taps a desktop tile to
 * start AllAppActivity from the intent that tap produced. It then waits for the type tabs and
 * their lists to load, adds apps from two tabs and checks that both appear on the desktop once the
 * home activity resumes. It also follows the download path for an app that is not installed, and
 * the reverse case where an added app's package is deleted. Lists load off the main thread, so
 * each check first waits with idleUntil.
 */
package com.zenrira.collectinfo.activity;

import static com.zenrira.collectinfo.fragment.HomeNewTabFragmentTest.grid;
import static com.zenrira.collectinfo.fragment.HomeNewTabFragmentTest.next;
import static com.zenrira.collectinfo.fragment.HomeNewTabFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.fragment.AppListFragment;
import com.zenrira.collectinfo.fragment.HomeNewTabFragmentTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AllAppActivityTest {

    /**
     * Runs before any test in the class starts the app, so the app is already pointed at the stub
     * server.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /**
     * Gives each test the server's seed data and empty FileProvider roots.
     */
    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** The list of the tab whose type is given. */
    private static RecyclerView list(AllAppActivity all, String type) {
        // A tab is matched by its fragment's "type" argument rather than by its position or title.
        for (Fragment f : all.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppListFragment && type.equals(f.getArguments().getString("type"))) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        // Throws instead of returning null, so a missing tab fails with its type in the message.
        throw new AssertionError("no tab " + type);
    }

    /** The add/download button of the named app's row. */
    private static TextView button(RecyclerView rv, String name) {
        // The row position is the name's index among the list's name views, so the row must
        // already be laid out and bound.
        int row = texts(rv, R.id.tv_app_name).indexOf(name);
        return rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_add);
    }

    /**
     * "添加" on the desktop shows the apps by type; apps added from two tabs both reach the desktop,
     * and one that is not installed is downloaded and installed.
     */
    @Test
    public void appsAddedFromTwoTabsReachTheDesktop() {
        ActivityController<MainTabActivity> tab = HomeNewTabFragmentTest.openHome("qiye");
        // These two apps are installed so their rows offer adding; com.example.office1 is left
        // uninstalled for the download check below.
        HomeNewTabFragmentTest.install("com.example.train");
        HomeNewTabFragmentTest.install("com.example.office0");
        // Position 3 comes after the three apps the desktop already shows, which is the 添加 tile
        // that opens AllAppActivity.
        HomeNewTabFragmentTest.tap(grid(tab.get(), R.id.appRecyclerView), 3);
        ActivityController<AllAppActivity> allApps = Robolectric.buildActivity(AllAppActivity.class, next(AllAppActivity.class)).setup();
        AllAppActivity all = allApps.get();
        TabLayout tabs = all.findViewById(R.id.tablayout);
        AppTestSupport.idleUntil(() -> tabs.getTabCount() == 2, 5000);
        assertEquals("办公服务", tabs.getTabAt(1).getText().toString());
        // Waits for tab "01" to hold 3 apps and tab "02" to hold 4.
        AppTestSupport.idleUntil(() -> list(all, "01").getAdapter().getItemCount() == 3
                && list(all, "02").getAdapter().getItemCount() == 4, 5000);
        // Extra looper time lets the rows bind before their buttons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView safety = list(all, "01");
        RecyclerView office = list(all, "02");
        // 公共检查 is already on the desktop, as the first entry of the list asserted below shows, so
        // its button starts disabled.
        assertFalse(button(safety, "公共检查").isEnabled());

        button(safety, "安全培训").performClick();
        button(office, "值班表").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Once an app has been added, its button is disabled.
        assertFalse(button(office, "值班表").isEnabled());
        // Cycles the home activity through restart so the desktop grid reloads with the two added
        // apps before the 添加 tile.
        tab.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[公共检查, 消防检查, 安防助手, 安全培训, 值班表, 添加]",
                texts(grid(tab.get(), R.id.appRecyclerView), R.id.tv_app_name).toString());

        TextView download = button(office, "巡更记录");
        assertEquals("下载", download.getText().toString());
        download.performClick();
        // The download is checked by the next intent that isInstall accepts, whose path names the
        // office1 package file.
        assertTrue(next(HomeNewTabFragmentTest::isInstall).getData().getPath().endsWith("com.example.office1.apk"));

        // An added app removed from the device: back on the list, its row offers the download again.
        shadowOf(all.getPackageManager()).deletePackage("com.example.office0");
        // Restarting the list makes it check installed packages again, so the deleted app's row
        // goes back to 下载 and is enabled.
        allApps.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("下载", button(office, "值班表").getText().toString());
        assertTrue(button(office, "值班表").isEnabled());
    }
}
