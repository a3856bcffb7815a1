package com.zenrira.collectinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.fragment.MainTabsTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SurveyResultActivityTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** The result of seeded record FA1004 (one hazard, order issued, unsigned), opened with the given "from". */
    private static SurveyResultActivity open(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("formAnswerId", "FA1004");
        bundle.putString("from", from);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyResultActivity.class).putExtra("bundle", bundle);
        SurveyResultActivity result = Robolectric.buildActivity(SurveyResultActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> "有1项内容存在安全隐患".equals(((TextView) result.findViewById(R.id.tv_result)).getText().toString()), 5000);
        return result;
    }

    /** With hazards: from the record list an issued order opens its notice page; otherwise the officer chooses to rectify. */
    @Test
    public void hazardsOfferTheRectificationChoice() {
        MainTabsTest.openTabs("jingcha");
        AppTestSupport.idleUntil(() -> BaseApplication.getSharedPreferencesUtils().get("confValue") != null, 5000);
        String confValue = BaseApplication.getSharedPreferencesUtils().get("confValue");

        SurveyResultActivity fromList = open("list");
        assertEquals(View.GONE, fromList.findViewById(R.id.tv_need).getVisibility());
        fromList.findViewById(R.id.tv_already_have).performClick();
        Intent page = shadowOf(fromList).getNextStartedActivity();
        assertEquals(RemoteWebPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBundleExtra("bundle").getString("url")
                .startsWith(confValue + "?formAnsId=FA1004&roleType=POLICEMAN&userId=U2001&token="));

        SurveyResultActivity fresh = open(null);
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.tv_no_need).getVisibility());
        fresh.findViewById(R.id.tv_need).performClick();
        ShadowActivity.IntentForResult rectify = shadowOf(fresh).getNextStartedActivityForResult();
        assertEquals(RectifyConfirmActivity.class.getName(), rectify.intent.getComponent().getClassName());
        assertEquals("FA1004", rectify.intent.getBundleExtra("bundle").getString("formAnsId"));
        shadowOf(fresh).receiveResult(rectify.intent, Activity.RESULT_OK, null);
        assertTrue(fresh.isFinishing());
    }
}
