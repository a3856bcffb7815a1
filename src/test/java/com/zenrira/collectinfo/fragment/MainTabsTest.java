/*
 * Drives the main tab screen under Robolectric against the stub server. Each test logs in through
 * the launcher intent with a seeded account, waits for the MainTabActivity intent that
 * MainActivity starts, builds that activity, taps a tab and checks what the shown fragment loads.
 * The app's requests run on Rx threads and answer later on the main looper, so each check on
 * loaded data waits through AppTestSupport.idleUntil rather than relying on one idle. openTabs and
 * next are public and static, so other tests can reuse the login path.
 */
package com.zenrira.collectinfo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.activity.MainActivity;
import com.zenrira.collectinfo.activity.MainTabActivity;
import com.zenrira.collectinfo.activity.NoticeListActivity;
import com.zenrira.collectinfo.activity.QuestionListActivity;
import com.zenrira.collectinfo.activity.SurveyResultActivity;
import com.zenrira.collectinfo.view.CommonItemView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Runs before Robolectric builds the application, so the collectinfo.server property already
     * names the stub server when the app first starts.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /**
     * Reloads the server's seed before every test, so records that one test changes, such as read
     * messages or a new filter, never reach the next one.
     */
    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** Starts the app with a seeded account the way another app does, and returns the tabs it opens. */
    public static ActivityController<MainTabActivity> openTabs(String account) {
        // The package's launcher intent, with account and password extras added, reproduces a
        // start from another app that passes its login along.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("account", account).putExtra("password", "123456");
        // setup takes MainActivity through create, start and resume. The controller is not kept,
        // because the test only needs the activity it starts after logging in.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        return Robolectric.buildActivity(MainTabActivity.class, next(app)).setup();
    }

    /**
     * Polls the shadow application's queue of started activities for up to 5 s.
     * getNextStartedActivity removes the intent it returns, so the array keeps the one that was
     * found.
     */
    public static Intent next(Application app) {
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    /** The view of the shown fragment of the given class, after its tab was tapped. */
    private static View tab(MainTabActivity tabs, int tabId, Class<? extends Fragment> cls) {
        tabs.findViewById(tabId).performClick();
        // The tap only queues the fragment change; idling the main looper commits it, so the
        // lookup below sees the tab's fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            // Fragments of other tabs can stay attached while hidden, so only the shown instance
            // of the class counts.
            if (cls.isInstance(f) && !f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("no shown " + cls.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** ENTERPRISE: the unit tab shows the account's unit row and its module grid in 2 columns. */
    @Test
    public void unitTabShowsTheEnterpriseUnit() {
        View unit = tab(openTabs("qiye").get(), R.id.vg_tab_unit, HomeTabFragment.class);
        RecyclerView grid = unit.findViewById(R.id.recycleView);
        // Waits for both the unit title and the grid's adapter, since each is filled only after an
        // answer arrives.
        AppTestSupport.idleUntil(() -> "东城商贸有限公司".equals(text(unit, R.id.tvUnitTitle))
                && grid.getAdapter() != null, 5000);
        assertEquals("法定代表人姓名：张经理", text(unit, R.id.tvLegalPerson));
        assertEquals("营业地址：城东区和平路1号", text(unit, R.id.tvUnitAddress));
        // This account's unit tab keeps the police block hidden; the police account checks the
        // mirror case with llEnterprise.
        assertEquals(View.GONE, unit.findViewById(R.id.llPolice).getVisibility());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(grid.getAdapter().getItemCount() > 0);
    }

    /** POLICEMAN: the unit tab shows the unit and person counts and the industry grid in 4 columns. */
    @Test
    public void unitTabShowsPoliceCounts() {
        View unit = tab(openTabs("jingcha").get(), R.id.vg_tab_unit, HomeTabFragment.class);
        RecyclerView grid = unit.findViewById(R.id.recycleView);
        AppTestSupport.idleUntil(() -> !text(unit, R.id.tvUnitCount).isEmpty() && grid.getAdapter() != null, 5000);
        assertEquals("5", text(unit, R.id.tvUnitCount));
        assertEquals("4", text(unit, R.id.tvPersonCount));
        assertEquals(View.GONE, unit.findViewById(R.id.llEnterprise).getVisibility());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The seed gives the police account exactly two industry entries.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /** POLICEMAN: the records tab filters by status from its pop-up; a safe record opens its result summary. */
    @Test
    public void inspectTabFiltersAndOpensTheResult() {
        MainTabActivity tabs = openTabs("jingcha").get();
        View inspect = tab(tabs, R.id.vg_tab_inspect, InspectTabFragment.class);
        RecyclerView list = inspect.findViewById(R.id.recycler_view);
        // The police account's unfiltered list holds 4 records, and it gets no add button.
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 4, 5000);
        assertEquals(View.GONE, inspect.findViewById(R.id.tv_add).getVisibility());

        inspect.findViewById(R.id.tv_right).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The status option tagged with the String "2" filters to a single record, and its label
        // replaces the text of tv_right.
        pop.getContentView().findViewWithTag("2").performClick();
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals("安全", text(inspect, R.id.tv_right));
        assertTrue(!pop.isShowing());

        // The list is measured and laid out at a phone size so that it creates row views;
        // getChildAt(0) has no child to return until this is done.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent opened = next(RuntimeEnvironment.getApplication());
        assertEquals(SurveyResultActivity.class.getName(), opened.getComponent().getClassName());
        // The result screen is told, through "from" in the bundle, that it was opened from the
        // list.
        assertEquals("list", opened.getBundleExtra("bundle").getString("from"));
        SurveyResultActivity result = Robolectric.buildActivity(SurveyResultActivity.class, opened).setup().get();
        AppTestSupport.idleUntil(() -> "符合安全标准".equals(text(result.getWindow().getDecorView(), R.id.tv_result)), 5000);
        // On a screen opened from the list, tv_complete only finishes the result screen.
        result.findViewById(R.id.tv_complete).performClick();
        assertTrue(result.isFinishing());
    }

    /** When a later filter's records come before an earlier filter's, the list keeps the later one. */
    @Test
    public void inspectTabKeepsTheLastFilterWhenAnswersCross() {
        View inspect = tab(openTabs("jingcha").get(), R.id.vg_tab_inspect, InspectTabFragment.class);
        RecyclerView list = inspect.findViewById(R.id.recycler_view);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 4, 5000);
        List<Runnable> held = new ArrayList<>();
        // Tasks scheduled on Schedulers.newThread() are queued in held instead of running. This
        // lets the test pick the order in which the two filter requests finish.
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.from(held::add));
        try {
            inspect.findViewById(R.id.tv_right).performClick();
            ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            menu.findViewWithTag("2").performClick();
            // The menu's first child is the unfiltered "全部" entry, picked right after "安全", so two
            // requests are pending.
            menu.getChildAt(0).performClick();
        } finally {
            // Restored in finally, so a failing click cannot leave later tests with tasks that
            // never run.
            RxJavaPlugins.setNewThreadSchedulerHandler(null);
        }
        // The requests run in reverse: "全部" is answered first, then "安全".
        for (int i = held.size() - 1; i >= 0; i--) {
            held.get(i).run();
        }
        // Delivers both answers to the main thread. The "安全" answer is handled last, yet the label
        // and the count of 4 must still match "全部".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("全部", text(inspect, R.id.tv_right));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** ENTERPRISE: "新增检查" asks for the inspection type and starts that questionnaire for the own unit. */
    @Test
    public void inspectTabStartsANewInspection() {
        View inspect = tab(openTabs("qiye").get(), R.id.vg_tab_inspect, InspectTabFragment.class);
        AppTestSupport.idleUntil(() -> ((RecyclerView) inspect.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3, 5000);
        inspect.findViewById(R.id.tv_add).performClick();
        // The dialog's options carry Integer tags; tag 1 picks inspection type 1, which reaches
        // the questionnaire as formType.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        Intent opened = next(RuntimeEnvironment.getApplication());
        assertEquals(QuestionListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getBundleExtra("bundle").getInt("formType"));
        // DW1001 and NB are the account's own unit id and its place config type from the seed.
        assertEquals("DW1001", opened.getBundleExtra("bundle").getString("placeId"));
        assertEquals("NB", opened.getBundleExtra("bundle").getString("placeConfigType"));
    }

    /** The Mine tab shows the unread audit messages on an entry that opens them; read ones leave the count. */
    @Test
    public void mineTabCountsAndOpensAuditMessages() {
        ActivityController<MainTabActivity> tabs = openTabs("qiye");
        View mine = tab(tabs.get(), R.id.vg_tab_mine, MineTabFragment.class);
        CommonItemView notice = mine.findViewById(R.id.civNotice);
        // The seeded account starts with 2 unread audit messages.
        AppTestSupport.idleUntil(() -> "2".equals(notice.getRightText()), 5000);

        notice.performClick();
        Intent opened = next(RuntimeEnvironment.getApplication());
        assertEquals(NoticeListActivity.class.getName(), opened.getComponent().getClassName());
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class, opened).setup().get();
        RecyclerView list = notices.findViewById(R.id.recycler_view);
        // Opening the list shows all 3 messages, read and unread; the check below expects this to
        // have cleared the unread count.
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3, 5000);

        // Stopping and restarting the tab activity makes the tab ask for the count again; with
        // none unread, it shows empty text rather than "0".
        tabs.pause().stop().restart().start().resume();
        AppTestSupport.idleUntil(() -> "".equals(notice.getRightText()), 5000);
    }
}
